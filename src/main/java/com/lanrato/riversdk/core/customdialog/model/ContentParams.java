package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * Message of a CustomDialog: its text and an optional background.
 */
public class ContentParams {
    private String text;
    /**
     * Null leaves the message without its own background, on the dialog's white.
     */
    private Drawable bgDrawable;

    public String getText() {
        return text;
    }

    public ContentParams setText(String text) {
        this.text = text;
        return this;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public ContentParams setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }
}

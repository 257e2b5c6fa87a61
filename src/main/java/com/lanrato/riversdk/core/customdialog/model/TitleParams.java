package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * Title of a CustomDialog: its text and an optional background.
 */
public class TitleParams {
    private String text;
    /**
     * Null leaves the title without its own background, on the dialog's white.
     */
    private Drawable bgDrawable;

    public String getText() {
        return text;
    }

    public TitleParams setText(String text) {
        this.text = text;
        return this;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public TitleParams setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }
}

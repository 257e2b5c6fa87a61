package com.lanrato.riversdk.core.customdialog.model;

import android.graphics.drawable.Drawable;

/**
 * One CustomDialog button: text, look, and the link it opens. action "openBrowser" opens the link
 * in a browser, "openWebview" in the SDK's web view; needLogin and appendParams say which
 * parameters go on the link first.
 */
public class BtnParams {
    private String text;
    /**
     * Null or empty means the confirm button only closes the dialog.
     */
    private String link;
    /**
     * When CustomDialog uses the listener, anything but "openWebview", null included, opens the
     * browser.
     */
    private String action;
    private Drawable bgDrawable;
    /**
     * An Integer rather than an int, so null can mean unset; CustomDialog then keeps the button's
     * default color.
     */
    private Integer textColor;
    private boolean needLogin;
    private boolean appendParams;

    public String getText() {
        return text;
    }

    public BtnParams setText(String text) {
        this.text = text;
        return this;
    }

    public String getLink() {
        return link;
    }

    public BtnParams setLink(String link) {
        this.link = link;
        return this;
    }

    public String getAction() {
        return action;
    }

    public BtnParams setAction(String action) {
        this.action = action;
        return this;
    }

    public Drawable getBgDrawable() {
        return bgDrawable;
    }

    public BtnParams setBgDrawable(Drawable bgDrawable) {
        this.bgDrawable = bgDrawable;
        return this;
    }

    /**
     * The text color, or null for the default.
     */
    public Integer getTextColor() {
        return textColor;
    }

    public BtnParams setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public BtnParams setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
        return this;
    }

    public boolean isAppendParams() {
        return appendParams;
    }

    public BtnParams setAppendParams(boolean appendParams) {
        this.appendParams = appendParams;
        return this;
    }
}

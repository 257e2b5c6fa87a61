package com.lanrato.riversdk.core.firebase.view;

import android.graphics.drawable.Drawable;

import com.lanrato.riversdk.core.callback.ConfirmCallback;

/**
 * What a notification-permission dialog shows: title, content, button text and background, and
 * the callback for its buttons. The global SDK's dialog is built from this Builder.
 */
public class NoticePermissionDialog {

    /**
     * Public fields with no checks or defaults. Any of them may be left null, and nothing here
     * fills them in.
     */
    public static class Builder {
        public String title;
        public String content;
        public String buttonText;
        public Drawable buttonBackground;
        /**
         * Read when a button is pressed, so it may be set after the dialog is built.
         */
        public ConfirmCallback callback;
    }
}

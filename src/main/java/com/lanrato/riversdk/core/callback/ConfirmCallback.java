package com.lanrato.riversdk.core.callback;

/**
 * Buttons of a confirm dialog: confirm, cancel, and the optional "don't show again".
 */
public abstract class ConfirmCallback {

    /**
     * Both buttons must be handled; only onNeverShow has a default.
     */
    public abstract void onConfirm();

    public abstract void onCancel();

    /**
     * Called by dialogs that offer "don't show again"; does nothing unless overridden.
     */
    public void onNeverShow() {
    }
}

/*
 * Callback for a confirmation dialog's three outcomes: confirm, decline, cancel.
 */
package com.lanrato.riversdk.core.purchase;

/**
 * 确认框监听器
 */
public interface ConfirmListener {

    void onConfirm();

    void onDecline();

    void onCancel();
}

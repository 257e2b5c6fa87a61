/*
 * An error-message handler that does nothing: the dialog params and the callback message stay as
 * they were, and the context is ignored.
 */
package com.lanrato.riversdk.core.purchase;

import android.content.Context;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

public class NoOpErrorMessageHandler implements ErrorMessageHandler {

    public NoOpErrorMessageHandler(Context applicationContext) {

    }

    @Override
    public void handle(PurchaseErrorTipDialog.DialogParams params, int statusCode, Map<String, String> cbParams) {
    }
}

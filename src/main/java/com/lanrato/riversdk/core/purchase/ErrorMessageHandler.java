/*
 * Contract for adjusting an error tip dialog and the callback message for a given status.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.Map;

public interface ErrorMessageHandler {
    void handle(PurchaseErrorTipDialog.DialogParams params, int statusCode, Map<String, String> cbParams);
}

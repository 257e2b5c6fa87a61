/*
 * Turns a Google Play error carried in the callback message into a localized tip.
 * ErrorMessageParser.parse splits the message into stage code, store code and text, and
 * ERROR_MESSAGES picks a string resource for the store code. The result is written back to
 * cbParams under msg, with both codes as a prefix. One store case instead switches the dialog to a
 * permission prompt with an action button.
 */
package com.lanrato.riversdk.core.purchase;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.ErrorMessageParser;
import com.lanrato.riversdk.core.purchase.view.PurchaseErrorTipDialog;

import java.util.List;
import java.util.Map;

public class GoogleErrorMapper implements ErrorMessageHandler {
    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * Keys are store response codes and values are string resource names read through
     * ResourceUtils. A code with no entry leaves the message unchanged.
     */
    public static SparseArray<String> ERROR_MESSAGES;

    static {
        ERROR_MESSAGES = new SparseArray<String>(16);
        ERROR_MESSAGES.put(-3, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(-2, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(-1, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(1, "r1_gp_user_canceled");
        ERROR_MESSAGES.put(2, "r1_gp_service_disconnect");
        ERROR_MESSAGES.put(3, "r1_gp_service_unavailable");
        ERROR_MESSAGES.put(4, "r1_gp_item_unavailable");
        ERROR_MESSAGES.put(5, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(6, "r1_gp_purchase_error");
        ERROR_MESSAGES.put(7, "r1_gp_item_already_owned");
        ERROR_MESSAGES.put(8, "r1_gp_item_not_owned");
    }

    private Context appContext;

    /**
     * Keeps only the application context, so holding the mapper does not keep an activity alive.
     */
    public GoogleErrorMapper(Context applicationContext) {
        appContext = applicationContext.getApplicationContext();
    }

    @Override
    public void handle(PurchaseErrorTipDialog.DialogParams params, int statusCode, Map<String, String> cbParams) {
        String originalMessage = cbParams.get("msg");
        List<String> list = ErrorMessageParser.parse(originalMessage);
        int errorCode = -127;
        // An unparseable message goes to the dialog as it is, and cbParams is not touched.
        if (list == null) {
            params.message = originalMessage;
        } else {
            // Expects at least three parts from the parser.
            String stageCode = list.get(0);
            String originalCode = list.get(1);
            String errorContent = list.get(2);

            try {
                errorCode = Integer.parseInt(originalCode);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // -127 marks a code that did not parse; in that case nothing is changed.
            if (errorCode == -127) {
                return;
            }
            // Code 6 whose text mentions data is null becomes the missing-permission dialog
            // instead of using the table entry.
            if (errorCode == 6 && errorContent != null && errorContent.contains("data is null")) {
                String msgContent = ResourceUtils.getString(appContext, "r1_gp_store_lack_of_perm");
                msgContent = "[" + stageCode + "][" + errorCode + "]" + msgContent;
                cbParams.put("msg", msgContent);
                params.type = PurchaseErrorTipDialog.Type.GOOGLE_LACK_PERM;
                params.actionText = ResourceUtils.getString(appContext, "r1_goto_activate");
            } else {
                String fromResString = ERROR_MESSAGES.get(errorCode);
                if (StringUtils.isEmpty(fromResString)) {
                    return;
                }
                String message = ResourceUtils.getString(appContext, fromResString);
                // Falls back to the store's own text when the resource string is empty. Example:
                // the parts 20010, 7 and owned give [20010][7] followed by the
                // r1_gp_item_already_owned text.
                String msgContent = !TextUtils.isEmpty(message) ? message : errorContent;

                msgContent = "[" + stageCode + "][" + errorCode + "]" + msgContent;
                cbParams.put("msg", msgContent);
            }
        }
    }
}

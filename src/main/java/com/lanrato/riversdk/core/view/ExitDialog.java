/*
 * Offers the player a confirm or cancel choice about leaving the game, with the title, message and
 * button labels looked up by resource name. show() builds and shows the dialog on the main thread.
 * Each button dismisses the dialog first and then reports through notifyResult: code 1 with
 * "exit", or code 0 with "cancel". Closing the dialog with the back key runs neither button, so no
 * result is reported.
 */
package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.view.View;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the player whether to leave the game. Confirm answers the callback with 1, cancel with 0;
 * the game itself quits on 1.
 */
public class ExitDialog extends CommonDialog {
    public static final String TAG = "ExitDialog";

    private ExitDialog(Activity activity) {
        super(activity);
    }

    public static void show(final Activity activity, final SDKCallback callback) {
        // A finishing or invalid activity returns right away, and the callback is never called.
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }
        ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The dialog and its views are created inside the posted runnable, so they are
                // built on the main thread whatever thread called show().
                final ExitDialog dialog = new ExitDialog(activity);
                dialog.setTitle(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"));
                dialog.setMessage(ResourceUtils.getString(activity, "g1_sdk_exit_game_tip"));
                dialog.setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog is dismissed before the callback, so it is already gone if
                        // the game quits on code 1.
                        dialog.dismiss();
                        notifyResult(callback, 1, "exit");
                    }
                });
                dialog.setNegativeButton(ResourceUtils.getString(activity, "g1_sdk_dialog_cancel_btn_text"), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        notifyResult(callback, 0, "cancel");
                    }
                });
                dialog.show();
            }
        });
    }

    /**
     * Hands the callback a map whose single key "msg" holds "exit" or "cancel". A null callback
     * only gets the log line.
     */
    private static void notifyResult(SDKCallback callback, int code, String msg) {
        LogHelper.i(TAG, "exit dialog result=" + code);
        if (callback != null) {
            Map<String, String> data = new HashMap<>();
            data.put("msg", msg);
            callback.onResult(code, data);
        }
    }
}

package com.lanrato.riversdk.core.purchase.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.Button;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;

/**
 * The dialog that tells the player why a purchase failed. A missing Play Store permission gets an
 * extra button that opens the Play Store's app settings so the player can turn it back on.
 */
public class PurchaseErrorTipDialog {
    public static final String TAG = "PurchaseErrorTipDialog";
    /**
     * Package name of the Play Store app, whose settings page the action button opens.
     */
    private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    /**
     * GENGERAL is any purchase error; GOOGLE_LACK_PERM the Play Store lacking a permission.
     */
    public enum Type {
        GENGERAL,
        GOOGLE_LACK_PERM
    }

    /**
     * What the dialog shows: the message, an optional extra tip, the action button text of
     * GOOGLE_LACK_PERM, and the colour of its buttons (0 or -1 for the default).
     */
    public static class DialogParams {
        public Type type = Type.GENGERAL;
        public String message;
        public String tip;
        public String actionText;
        public int themeColor;
    }

    private PurchaseErrorTipDialog() {
    }

    public static void showDialog(final Activity activity, final DialogParams params) {
        // Checked on the calling thread so a call without a message or live activity returns at
        // once, with only a log line.
        if (params == null || TextUtils.isEmpty(params.message) || !CommonUtils.isValidActivity(activity)) {
            LogHelper.w(TAG, "showDialog skipped activity=" + activity);
            return;
        }
        // Dialogs must be built and shown on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again because the activity may have finished before this runs.
                if (CommonUtils.isValidActivity(activity)) {
                    show(activity, params);
                }
            }
        });
    }

    private static void show(final Activity activity, DialogParams params) {
        String message = params.message;
        if (!TextUtils.isEmpty(params.tip)) {
            message = message + "\n" + params.tip;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(true)
                .setNegativeButton(ResourceUtils.getString(activity, "r1_sdk_confirm"), null);
        // The action button appears only for GOOGLE_LACK_PERM with a text. Otherwise the dialog
        // has just the confirm button, which only closes it.
        if (params.type == Type.GOOGLE_LACK_PERM && !TextUtils.isEmpty(params.actionText)) {
            builder.setPositiveButton(params.actionText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    openPlayStoreSettings(activity);
                }
            });
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // The buttons exist only after show(), so tinting comes here. The positive button is null
        // without the action button, which tint skips.
        if (params.themeColor != 0 && params.themeColor != -1) {
            tint(dialog.getButton(DialogInterface.BUTTON_POSITIVE), params.themeColor);
            tint(dialog.getButton(DialogInterface.BUTTON_NEGATIVE), params.themeColor);
        }
    }

    private static void tint(Button button, int color) {
        if (button != null) {
            button.setTextColor(color);
        }
    }

    private static void openPlayStoreSettings(Activity activity) {
        // If no settings activity handles the intent, startActivity throws. The catch only logs
        // it, so the click then does nothing.
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + GOOGLE_PLAY_PACKAGE));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }
}

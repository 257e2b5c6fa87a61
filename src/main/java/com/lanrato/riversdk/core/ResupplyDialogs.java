/*
 * Shows three resupply prompts: an in-game resupply notice, a contact-service prompt with a
 * retry-later option, and a purchase resupply notice. Each public method posts its work to the UI
 * thread through ExecutorUtils and returns at once. An exception while building or showing the
 * dialog is passed to the listener's onError. When the activity is not valid, the listener gets
 * onCancel instead of a dialog.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.DialogListener;
import com.lanrato.riversdk.core.resupply.view.ResupplyDialog;

public class ResupplyDialogs {

    /**
     * 显示补单弹窗
     */
    public static void runShowIngameResupply(final Activity activity, final DialogListener listener) {
        // Dialogs must be built on the UI thread; posting there also keeps the caller's thread
        // from blocking.
        ExecutorUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ResupplyDialogs.showIngameResupplyDialog(activity, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reports the failure so the caller still gets an outcome when no dialog
                    // appears.
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * 显示联系客服弹窗
     */
    public static void runShowContactService(final Activity activity, final DialogListener listener) {
        ExecutorUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ResupplyDialogs.showContactServiceDialog(activity, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * 显示补单弹窗
     */
    public static void runShowPurchaseResupply(final Activity activity, final DialogListener listener) {
        ExecutorUtils.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    ResupplyDialogs.showPurchaseResupplyDialog(activity, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                    listener.onError(e);
                }
            }
        });
    }

    /**
     * 显示补单弹窗
     */
    private static void showIngameResupplyDialog(Activity activity, DialogListener listener) {
        // Content is passed as a resolved string here, while the other two dialogs pass a string
        // resource ID; -1 goes where the second button's label ID would be.
        if (CommonUtils.isValidActivity(activity)) {
            (new ResupplyDialog(activity)).setCanceled(false).setContent(ResourceUtils.getString(activity, "r1_sdk_ingame_resupply_tips")).setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, listener).show();
        } else {
            // An invalid activity ends the flow through onCancel, so the listener still gets a
            // result.
            listener.onCancel();
        }
    }

    /**
     * 显示联系客服弹窗
     */
    private static void showContactServiceDialog(Activity activity, DialogListener listener) {
        // Two buttons, contact service and retry later, both report to the same listener.
        if (CommonUtils.isValidActivity(activity)) {
            (new ResupplyDialog(activity)).setCanceled(false).setContent(ResourceUtils.getStringId(activity, "r1_sdk_contact_service_tips")).setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_contact_service"), ResourceUtils.getStringId(activity, "r1_sdk_retry_later"), listener).show();
        } else {
            listener.onCancel();
        }
    }

    /**
     * 显示补单弹窗
     */
    private static void showPurchaseResupplyDialog(Activity activity, ConfirmCallback listener) {
        // Takes the wider ConfirmCallback type; only its onCancel is called directly here.
        if (CommonUtils.isValidActivity(activity)) {
            (new ResupplyDialog(activity)).setCanceled(false).setContent(ResourceUtils.getStringId(activity, "r1_sdk_purchase_resupply_tips")).setClickListener(ResourceUtils.getStringId(activity, "r1_sdk_confirm"), -1, listener).show();
        } else {
            listener.onCancel();
        }
    }
}

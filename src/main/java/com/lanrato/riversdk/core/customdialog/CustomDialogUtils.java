package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.webveiew.utils.WebViewRequestUtils;

import org.json.JSONObject;

/**
 * The server-configured custom dialog. The SDK init info gives its rule (CUSTOM_DIALOG): 1 shows
 * it after login, 2 after the role enters a server, anything else never. Its content is fetched
 * from the events API ("custom_dialog") when it is about to show, and it shows at most once per
 * logged-in user and process.
 */
public class CustomDialogUtils {
    public static final String TAG = "CustomDialogUtils";
    public static final String SP_NAME = "RIVERSDK_CUSTOM_DIALOG_SP_STORAGE";
    public static final String CUSTOM_DIALOG_PATH = "custom_dialog";
    public static final int RULE_AFTER_LOGIN = 1;
    public static final int RULE_AFTER_ENTER_SERVER = 2;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile CustomDialogUtils instance;

    private CustomDialogListener customDialogListener;
    /**
     * shownUserId and requesting are read and written only under this object's lock, in showDialog
     * and finishRequest.
     */
    private String shownUserId;
    private boolean requesting;

    private CustomDialogUtils() {
    }

    public static CustomDialogUtils getInstance() {
        if (instance == null) {
            synchronized (CustomDialogUtils.class) {
                if (instance == null) {
                    instance = new CustomDialogUtils();
                }
            }
        }
        return instance;
    }

    public static void setCustomDialogRule(Context context, int rule) {
        // Rule 1 or 2 turns the dialog on; any other value turns it off.
        PrefsUtils.putInt(context.getApplicationContext(), SP_NAME, PrefKeys.CUSTOM_DIALOG_RULE, rule);
    }

    private static int getCustomDialogRule(Context context) {
        if (context == null) {
            // No context reads as rule 0, which never shows the dialog.
            return 0;
        }
        return PrefsUtils.getInt(context.getApplicationContext(), SP_NAME, PrefKeys.CUSTOM_DIALOG_RULE, 0);
    }

    /**
     * Whether the dialog is due after a login.
     */
    public static boolean canShow(Context context) {
        return getCustomDialogRule(context) == RULE_AFTER_LOGIN;
    }

    /**
     * hasCustomDialog and shouldShowDialog both answer canShow, the after-login rule; hasDialog is
     * the after-enter-server rule.
     */
    public static boolean hasCustomDialog(Context context) {
        return canShow(context);
    }

    public static boolean shouldShowDialog(Context context) {
        return canShow(context);
    }

    /**
     * Whether the dialog is due after the role enters a server.
     */
    public static boolean hasDialog(Context context) {
        return getCustomDialogRule(context) == RULE_AFTER_ENTER_SERVER;
    }

    public CustomDialogListener getCustomDialogListener() {
        return customDialogListener;
    }

    public void setCustomDialogListener(CustomDialogListener listener) {
        this.customDialogListener = listener;
    }

    /**
     * Fetches the dialog content and shows it over the activity, unless this user has seen it
     * already or a fetch is running.
     */
    public void showDialog(final Activity activity) {
        // Read before the request, so the dialog is recorded for the user logged in when it was
        // asked for, even if the user changes during the fetch.
        final String userId = UserInformation.getInstance().getUserId();
        synchronized (this) {
            // A null user id is never recorded, because finishRequest ignores null, so without a
            // user the dialog can show on every call.
            if (requesting || (shownUserId != null && shownUserId.equals(userId))) {
                LogHelper.d(TAG, "showDialog skipped, requesting=" + requesting + " shownUserId=" + shownUserId);
                return;
            }
            // Set under the lock, so a second call during the fetch is skipped; every callback
            // clears it through finishRequest.
            requesting = true;
        }
        WebViewRequestUtils.request(activity, ApiPaths.getApiBaseUrl() + CUSTOM_DIALOG_PATH, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject data) {
                // Cleared before parsing, so an answer without content lets a later call fetch
                // again.
                finishRequest(null);
                final DialogParams params = buildParams(activity, data);
                if (params == null) {
                    LogHelper.i(TAG, "no custom dialog content");
                    return;
                }
                // The user is recorded only when there is content, and before the activity check,
                // so a dialog dropped for a finished activity still counts as shown.
                finishRequest(userId);
                // Views are built and shown on the main thread; the callback may arrive on
                // another.
                ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The activity may have finished during the fetch.
                        if (CommonUtils.isValidActivity(activity)) {
                            new CustomDialog(activity, params).show();
                        }
                    }
                });
            }

            @Override
            public void onError(int statusCode, String msg) {
                LogHelper.w(TAG, "custom dialog request error " + statusCode + " " + msg);
                finishRequest(null);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                LogHelper.w(TAG, "custom dialog request failure " + statusCode + " " + msg);
                finishRequest(null);
            }
        });
    }

    private synchronized void finishRequest(String shownFor) {
        requesting = false;
        if (shownFor != null) {
            shownUserId = shownFor;
        }
    }

    /**
     * data: title, content, btnText, link, action ("openBrowser" or "openWebview"), needLogin and
     * appendParams (1 or 0), cancelText. No content means no dialog.
     */
    private DialogParams buildParams(Context context, JSONObject data) {
        // optString gives "" for a missing key, so missing and empty content both mean no dialog.
        if (data == null || TextUtils.isEmpty(data.optString("content"))) {
            return null;
        }
        // The title is always set, so a missing title still shows an empty title row.
        DialogParams params = new DialogParams()
                .setTitleParams(new TitleParams().setText(data.optString("title")))
                .setContentParams(new ContentParams().setText(data.optString("content")));
        String cancelText = data.optString("cancelText");
        // Without cancelText the local close string is used, so the dialog always has a cancel
        // button.
        if (TextUtils.isEmpty(cancelText)) {
            cancelText = ResourceUtils.getString(context, "g1_sdk_close");
        }
        params.setCancelBtnParams(new BtnParams().setText(cancelText));
        String btnText = data.optString("btnText");
        // Without btnText there is no confirm button, and link and action are ignored.
        if (!TextUtils.isEmpty(btnText)) {
            // A missing action defaults to openBrowser; needLogin and appendParams are on only for
            // exactly 1.
            params.setConfirmBtnParams(new BtnParams()
                    .setText(btnText)
                    .setLink(data.optString("link"))
                    .setAction(data.optString("action", CustomDialog.ACTION_OPEN_BROWSER))
                    .setNeedLogin(data.optInt("needLogin") == 1)
                    .setAppendParams(data.optInt("appendParams") == 1));
        }
        return params;
    }
}

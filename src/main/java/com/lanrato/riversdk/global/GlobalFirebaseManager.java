/*
 * A lazily created singleton BaseFirebaseManager that handles push notifications for the global
 * SDK. It shows a permission dialog that can open the system notification settings. It fetches the
 * Firebase instance token, encodes it, and uploads it only when it differs from the value in
 * tokenStore, which is updated after a successful upload. Notification taps are routed to a web
 * view or browser, and their send ids are queued in pendingSendIds. The queue is reported only
 * while a user is logged in, and reportPendingClicks empties it. tokenStore and listener come from
 * the base class.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtil;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.manager.BaseFirebaseManager;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.NotificationPermissionUtil;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.BusinessCallUtil;
import com.lanrato.riversdk.global.view.GlobalNoticePermDialog;
import com.lanrato.riversdk.global.webview.WebViewLauncher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GlobalFirebaseManager extends BaseFirebaseManager {
    private static volatile GlobalFirebaseManager instance;
    /**
     * Send ids of tapped notifications not yet reported. Duplicates are kept, so an id tapped
     * twice is reported twice.
     */
    private List<String/*sendId*/> pendingSendIds = new ArrayList<>();

    /**
     * Private, so the only instance is the one created by getInstance.
     */
    private GlobalFirebaseManager() {
    }

    @Override
    public void showPermissionDialog(final Activity activity) {
        NoticePermissionDialog.Builder builder = new NoticePermissionDialog.Builder();
        // Title, content, button text and button background are looked up by resource name from
        // the activity.
        builder.title = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_title");
        builder.content = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_content");
        builder.buttonText = ResourceUtils.getString(activity, "g1_sdk_notice_permission_dialog_btn_text");
        builder.buttonBackground = activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "g1_sdk_dialog_confirm_btn_bg"));

        BaseDialog dialog = new GlobalNoticePermDialog(activity, builder);
        // Confirm opens the notification settings through NotificationPermissionUtil; cancel does
        // nothing.
        builder.callback = new ConfirmCallback() {
            @Override
            public void onConfirm() {
                NotificationPermissionUtil.openNotificationSettings(activity);
            }

            @Override
            public void onCancel() {
            }
        };

        dialog.show();
    }

    @Override
    public void fetchFirebaseToken(Activity activity) {
        // The async callback below captures the application context, not the activity, and uses it
        // for both the token store and the upload.
        final Context context = activity.getApplicationContext();
        FirebaseWrapper.getInstance().getInstanceId(context, new FirebaseWrapper.InstanceIdCallback<String>() {

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.d("FirebaseManager", msg);
            }

            @Override
            public void onSuccess(String result) {
                LogHelper.d("FirebaseManager", "getInstanceId onSuccess Instance ID token=" + result);
                // The encoded form is what gets compared, uploaded and later stored, so tokenStore
                // and the server always hold the same encoding.
                String encryptedToken = EncryptUtil.encodeToString(result.getBytes());
                // An unchanged encoded token sends nothing. Because the value is saved only after
                // a successful upload, a failed upload leaves the old value in place and the next
                // fetch tries again.
                if (!GlobalFirebaseManager.this.tokenStore.getToken(context).equals(encryptedToken)) {
                    uploadFirebaseToken(context, encryptedToken);
                }
            }
        });
    }

    /**
     * Every outcome is ignored, and the id has already been removed from the queue, so a failed
     * report is not retried.
     */
    private void reportNotificationClick(Context context, String sendId) {
        BusinessCallUtil.statisticNotificationClick(context, sendId, new ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String s) {

            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {

            }

            @Override
            public void onError(int statusCode, String errorMsg) {

            }
        });
    }

    private void uploadFirebaseToken(final Context context, final String token) {
        BusinessCallUtil.uploadTokenToServer(context, token, new ResultCallback<String>() {
            @Override
            public void onSuccess(int statusCode, String s) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onSuccess "
                        + "statusCode=" + statusCode + " s=" + s);
                // Saved only on success; onFailure and onError leave the old token, which keeps a
                // later fetch uploading again.
                if (tokenStore != null) {
                    tokenStore.saveToken(context, token);
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onFailure "
                        + "statusCode = " + statusCode + "errorMsg = " + errorMsg);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                LogHelper.e("FirebaseManager", "uploadFirebaseTokenToServer onError errorMsg = " + errorMsg);
            }
        });
    }

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static GlobalFirebaseManager getInstance() {
        if (instance == null) {
            synchronized (GlobalFirebaseManager.class) {
                if (instance == null) {
                    instance = new GlobalFirebaseManager();
                }
            }
        }
        return instance;
    }

    public void openNotificationWebView(Activity activity, Bundle bundle) {
        WebViewLauncher.openWebView(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, bundle);
    }

    /**
     * Returns without action for a null bundle, when no user is logged in, or when listener is
     * unset. The target URL defaults to FORWARD_LINK. Otherwise FUNCTION_OPEN of "browser" or
     * "webview" chooses where it opens, and any other value opens nothing.
     */
    @Override
    protected void handleNotificationIntent(Activity activity, Bundle bundle) {
        if (bundle == null) return;

        if (!UserInformation.getInstance().isLoggedIn())return;

        if (listener == null) return;

        String functionType = bundle.getString("FUNCTION_TYPE");
        String functionOpen = bundle.getString("FUNCTION_OPEN");
        String forwardLink = bundle.getString("FORWARD_LINK");
        String jumpUrl = bundle.getString("JUMP_URL");

        Bundle intentBundle = new Bundle();
        intentBundle.putString("url", forwardLink);

        // An explicit jump wins regardless of FUNCTION_OPEN. For example, FUNCTION_TYPE absent,
        // JUMP_URL "u1" and FUNCTION_OPEN "browser" open a web view on "u1", not the browser.
        if (StringUtils.isEmpty(functionType) && StringUtils.isNotEmpty(jumpUrl)/* 指定跳转 */) {
            intentBundle.putString("url", jumpUrl);
            openNotificationWebView(activity, intentBundle);
        } else if ("browser".equals(functionOpen)) {
            WebViewLauncher.openBrowser(activity, WebViewUtil.WebType.NOTIFICATION_FUNCTION, intentBundle);
        } else if ("webview".equals(functionOpen)) {
            openNotificationWebView(activity, intentBundle);
        }
    }

    @Override
    protected void onNotificationClick(Context appCtx, String sendId) {
        LogHelper.d("GlobalFirebaseManager", "onNotificationClick context=" + appCtx + " sendId=" + sendId);
        // The id is queued and tracked as a push_click event before the login check, so taps made
        // while logged out stay queued until reportPendingClicks runs.
        pendingSendIds.add(sendId);
        Map<String, Object> trackData = new HashMap<>();
        trackData.put("sendId", sendId);
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_click", trackData);
        //已登录：直接上传
        if (UserInformation.getInstance().isLoggedIn()) {
            reportPendingClicks(appCtx);
        }
    }

    /**
     * Removing through the iterator after each hand-off lets the list shrink during the loop
     * without a ConcurrentModificationException. Each queued id is passed to
     * reportNotificationClick exactly once and then dropped.
     */
    public void reportPendingClicks(Context context) {
        Iterator<String> iterator = pendingSendIds.iterator();
        while (iterator.hasNext()) {
            reportNotificationClick(context, iterator.next());
            iterator.remove();
        }
    }
}

package com.lanrato.riversdk.core.webveiew.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;

/**
 * Opens links: in the device browser, or in the SDK's own activity (SDKLoginActivity), which
 * shows the screen view whose class the extras name under IVIEW_CLASS_PATH.
 */
public class WebViewUtil {
    public static final String TAG = "WebViewUtil";

    /**
     * The SDK pages a web view can open; each has its own address and parameters.
     */
    public enum WebType {
        ACCOUNT,
        FAQ,
        RECHARGE,
        NOTIFICATION_FUNCTION,
        FLOATVIEW_MENU,
        WRITE_USER_INFO
    }

    /**
     * Opens the url in the device browser.
     */
    public static void openUrl(Activity activity, String url) {
        if (activity == null || TextUtils.isEmpty(url)) {
            LogHelper.w(TAG, "openUrl skipped, activity=" + activity + " url=" + url);
            return;
        }
        LogHelper.d(TAG, "openUrl url=" + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The browser starts in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.e(TAG, "no app can open " + url);
        }
    }

    /**
     * Same as {@link #openUrl(Activity, String)}.
     */
    public static void open(Activity activity, String url) {
        openUrl(activity, url);
    }

    /**
     * Starts the SDK activity with the extras (they name the view and what it loads).
     */
    public static void openWebView(Activity activity, Bundle extras) {
        // -1 means a plain start with no result expected.
        openWebView(activity, extras, -1);
    }

    /**
     * Starts the SDK activity for a result when requestCode is 0 or more.
     */
    public static void openWebView(Activity activity, Bundle extras, int requestCode) {
        if (activity == null || extras == null) {
            LogHelper.w(TAG, "openWebView skipped, activity=" + activity + " extras=" + extras);
            return;
        }
        LogHelper.d(TAG, "openWebView extras=" + extras);
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        intent.putExtras(extras);
        // 0 is a valid request code; only a negative one starts without a result. The result comes
        // back to this activity's onActivityResult.
        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }
}

/*
 * Sends one install-info report per call. The bundle's "url" entry is taken out and used as the
 * endpoint. The rest of the bundle, with AdPlugin's app list, the install time, the current time
 * and a first-launch flag added, is posted through NetworkClient. State is kept in the
 * riversdk_ad_launch preferences: the install time is written once and then reused. The first-run
 * flag is set only after the server answers a first-launch report with result 1, so a failed
 * report sends "1" again on the next launch.
 */
package com.lanrato.riversdk.core;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;

import org.json.JSONObject;

/**
 * Reports each launch to the install-info endpoint (the "url" of the request bundle AdPlugin was
 * initialised with), with the ad install id, the install time and whether this is the first
 * launch. The first launch stays "1" until the server has accepted it once.
 */
public class AdLaunchTracker {

    public static final String TAG = "AdLaunchTracker";
    private static final String PREFS_NAME = "riversdk_ad_launch";

    public static void track(Context context, Bundle requestBundle) {
        if (context == null || requestBundle == null) {
            LogHelper.w(TAG, "track: no context or request bundle");
            return;
        }
        final Context appContext = context.getApplicationContext();
        String url = requestBundle.getString("url");
        if (StringUtils.isEmpty(url)) {
            LogHelper.w(TAG, "track: no install info url");
            return;
        }

        long now = System.currentTimeMillis();
        // An empty value means no launch has been recorded yet. The current time then becomes the
        // install time, so on that first call both times are equal.
        String installTime = PrefsUtils.getString(appContext, PREFS_NAME, AdPlugin.INSTALL_TIME_KEY, "");
        if (StringUtils.isEmpty(installTime)) {
            installTime = String.valueOf(now);
            PrefsUtils.putString(appContext, PREFS_NAME, AdPlugin.INSTALL_TIME_KEY, installTime);
        }
        // A missing flag reads as false, so a fresh install reports a first launch.
        final boolean firstLaunch = !PrefsUtils.getBoolean(appContext, PREFS_NAME, AdPlugin.FIRST_RUN_FLAG, false);

        // Copying the bundle means that removing "url" leaves the caller's bundle unchanged.
        Bundle params = new Bundle(requestBundle);
        params.remove("url");
        params.putString(AdKeys.APPS, AdPlugin.getInstance().getApps());
        params.putString(AdPlugin.INSTALL_TIME_KEY, installTime);
        params.putString(AdPlugin.CURRENT_TIME_KEY, String.valueOf(now));
        params.putString(AdPlugin.IS_FIRST_LAUNCH_KEY, firstLaunch ? "1" : "0");

        NetworkClient.getInstance().request(appContext, url, RequestEntity.obtain(params), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "install info result=" + StringUtils.toLogString(result));
                if (result != null && result.optInt("result") == 1 && firstLaunch) {
                    PrefsUtils.putBoolean(appContext, PREFS_NAME, AdPlugin.FIRST_RUN_FLAG, true);
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "install info failed: " + error);
            }
        });
    }
}

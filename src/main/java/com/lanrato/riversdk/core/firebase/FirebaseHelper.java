package com.lanrato.riversdk.core.firebase;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.ActivityTracker;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;

/**
 * Fetches this install's Firebase messaging token at SDK init and hands it to the ad platforms
 * (uninstall measurement). A failed fetch runs the caller's retry, at most MAX_RETRIES times.
 */
public class FirebaseHelper {

    public static final String TAG = "FirebaseHelper";
    public static final int MAX_RETRIES = 3;

    /**
     * Shared by every fetch and reset only by a successful one. After three failures in a row,
     * later failures stop retrying until a token arrives.
     */
    private static int retries;

    public static void fetchInstanceId(final Context context, final Runnable retry) {
        FirebaseWrapper.getInstance().getInstanceId(context, new FirebaseWrapper.InstanceIdCallback<String>() {
            @Override
            public void onSuccess(String token) {
                LogHelper.d(TAG, "fetchInstanceId token=" + token);
                retries = 0;
                ActivityTracker.getInstance().updateUninstallToken(context.getApplicationContext(), token);
            }

            @Override
            public void onFailed(int code, String msg) {
                LogHelper.w(TAG, "fetchInstanceId failed code=" + code + " msg=" + msg + " retries=" + retries);
                // A null retry only logs. The count rises before the retry runs, so the next
                // failure sees it.
                if (retry != null && retries < MAX_RETRIES) {
                    retries++;
                    retry.run();
                }
            }
        });
    }
}

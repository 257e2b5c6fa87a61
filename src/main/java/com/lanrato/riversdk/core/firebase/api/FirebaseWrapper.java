/*
 * Wraps the two Firebase services the SDK uses behind one shared instance. getInstanceId asks
 * Firebase Messaging for this install's token and turns the task outcome into either a success or
 * a failure with a status code and message. initAndUpdateRemoteConfigCallback sets the one-hour
 * minimum fetch interval, then fetches and activates remote config, and hands the config object to
 * the caller whatever the outcome.
 */
package com.lanrato.riversdk.core.firebase.api;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * The SDK's access to Firebase: the messaging (push) token of this install and the remote config.
 */
public class FirebaseWrapper {

    public static final String TAG = "FirebaseWrapper";
    /**
     * Remote config is fetched again at most once an hour.
     */
    public static final long REMOTE_CONFIG_FETCH_INTERVAL = 3600L;

    private static final FirebaseWrapper INSTANCE = new FirebaseWrapper();

    public interface InstanceIdCallback<T> {
        void onSuccess(T result);

        void onFailed(int code, String msg);
    }

    public interface RemoteConfigCallback {
        /**
         * Called after each fetch, successful or not, with the config holding the active values.
         */
        void onComplete(FirebaseRemoteConfig remoteConfig);
    }

    private FirebaseWrapper() {
    }

    public static FirebaseWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * Fetches the Firebase Cloud Messaging token; failures report the Play services status code,
     * or 0 when the error has none.
     */
    public void getInstanceId(Context context, final InstanceIdCallback<String> callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A successful task with a null token is treated as a failure, so onSuccess never
                // receives null.
                if (task.isSuccessful() && task.getResult() != null) {
                    callback.onSuccess(task.getResult());
                    return;
                }
                Exception e = task.getException();
                // Only an ApiException carries a Play services status code; any other exception,
                // or none at all, reports 0.
                int code = e instanceof ApiException ? ((ApiException) e).getStatusCode() : 0;
                // With no exception (a success that returned null) the message is the fixed text;
                // an exception without a message yields the text "null".
                String msg = e == null ? "no Firebase token" : String.valueOf(e.getMessage());
                LogHelper.w(TAG, "getInstanceId failed: " + msg);
                callback.onFailed(code, msg);
            }
        });
    }

    public void initAndUpdateRemoteConfigCallback(Activity activity, final RemoteConfigCallback callback) {
        final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetches made sooner than REMOTE_CONFIG_FETCH_INTERVAL seconds after the last one are
        // served from the cache, so calling this more often than hourly does not reach the server.
        remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(REMOTE_CONFIG_FETCH_INTERVAL)
                .build());
        remoteConfig.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    // The Boolean result is true only when fetched values were newly activated;
                    // false means the active config was already current.
                    LogHelper.d(TAG, "remote config fetched, updated=" + task.getResult());
                } else {
                    LogHelper.w(TAG, "remote config fetch failed: " + task.getException());
                }
                // A null callback is allowed; the fetch still runs and only the logging happens.
                if (callback != null) {
                    callback.onComplete(remoteConfig);
                }
            }
        });
    }
}

package com.lanrato.riversdk.core;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.auth.AuthCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import java.util.Map;

/**
 * Listener of a platform sign-in flow started by LoginManager: logs the outcome under the login
 * type and passes it on to the login's callback, which may be null when nobody waits for it.
 */
public class PlatformAuthListener implements AuthCallback<Bundle> {
    public static final String TAG = "PlatformAuthListener";

    private final UserType userType;
    private final AuthCallback<Bundle> callback;

    public PlatformAuthListener(UserType userType, AuthCallback<Bundle> callback) {
        this.userType = userType;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Bundle data) {
        LogHelper.i(TAG, "auth success type=" + userType);
        // With a null callback the outcome is only logged.
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    @Override
    public void onFailure(int code, String msg) {
        LogHelper.w(TAG, "auth failure type=" + userType + " code=" + code + " msg=" + msg);
        if (callback != null) {
            callback.onFailure(code, msg);
        }
    }

    @Override
    public void onCancel() {
        LogHelper.i(TAG, "auth cancel type=" + userType);
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onError(int code, String msg, Map<String, String> extras) {
        LogHelper.w(TAG, "auth error type=" + userType + " code=" + code + " msg=" + msg);
        if (callback != null) {
            callback.onError(code, msg, extras);
        }
    }
}

package com.lanrato.riversdk.core.login;

import android.os.SystemClock;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONObject;

/**
 * Network callback of a login request: hands the server's answer on to the wrapped callback and
 * logs which login type it answered and how long the request took.
 */
public class LoginRequestCallback implements NetCallback<JSONObject> {
    public static final String TAG = "LoginRequestCallback";

    private final UserType userType;
    private final NetCallback<JSONObject> callback;
    private long startTime;

    public LoginRequestCallback(UserType userType, NetCallback<JSONObject> callback) {
        this.userType = userType;
        this.callback = callback;
        // The duration counts from construction. Call start() again if the object is built well
        // before the request goes out.
        start();
    }

    /**
     * Marks the moment the request is sent; the duration logged with the answer counts from here.
     */
    public void start() {
        // elapsedRealtime is not moved by wall-clock changes and keeps counting through sleep.
        startTime = SystemClock.elapsedRealtime();
    }

    @Override
    public void callbackSuccess(JSONObject result) {
        LogHelper.i(TAG, "login request answered type=" + userType + " cost=" + elapsed() + "ms");
        // With a null callback the answer is only logged.
        if (callback != null) {
            callback.callbackSuccess(result);
        }
    }

    @Override
    public void callbackError(String error) {
        LogHelper.w(TAG, "login request failed type=" + userType + " cost=" + elapsed() + "ms error=" + error);
        if (callback != null) {
            callback.callbackError(error);
        }
    }

    private long elapsed() {
        // For example, a start at 10000 and an answer at 10350 log cost=350ms.
        return SystemClock.elapsedRealtime() - startTime;
    }
}

package com.lanrato.riversdk.core.callback;

import android.app.Activity;

import java.util.Map;

/**
 * Login callback that also shows the game's own loading state: the SDK login view asks it to
 * dismiss the loading and reports a failed login with the error "msg".
 */
public interface SdkLoginCallback extends SDKCallback {

    /**
     * Hides the loading indicator the game showed for the login.
     */
    void dismissLoading(Activity activity);

    /**
     * Reports a failed login from the SDK login view; params holds "msg".
     */
    void onLoginError(Activity activity, int statusCode, Map<String, String> params);
}

/*
 * Contract a login platform implements on top of LoginPlatformBase: init, login, authorize,
 * logout, switchAccount and release, each given the current Activity.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;

import com.lanrato.riversdk.core.LoginPlatformBase;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;

public interface LoginPlatform extends LoginPlatformBase {
    void init(Activity activity);

    /**
     * Unlike authorize, login also receives the UserType.
     */
    void login(Activity activity, UserType type, String userId, String accessToken, ResultCallback callback);

    void authorize(Activity activity, String userId, String token, ResultCallback callback);

    void logout(Activity activity);

    void switchAccount(Activity activity);

    void release(Activity activity);
}

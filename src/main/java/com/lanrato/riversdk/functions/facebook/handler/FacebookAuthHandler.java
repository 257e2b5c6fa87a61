/*
 * Connects the SDK's generic auth interface to a Facebook wrapper. authorizeWithExtra maps a
 * numeric type to login, user-info fetch or logout, and passes the wrapper's cancel, failure and
 * success callbacks on to the caller's AuthCallback. Initialisation is lazy: the first authorize
 * call runs init2 if it has not run yet, which marks the handler initialised and initialises the
 * wrapper with the application context. Activity results reach the wrapper unchanged through
 * handleActivityResult.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.AuthCallback;

import thirdparty.facebook.sdk.wrapper.core.FacebookSdkWrapper;

/**
 * facebook认证相关接口实现
 */
public class FacebookAuthHandler extends AuthHandler {
    public static final String LOG_TAG = "FacebookAuthHandler";

    /**
     * Set by init2 and checked in authorizeWithExtra, so later authorize calls skip re-running
     * init2.
     */
    private boolean initialized = false;

    private FacebookSdkWrapper facebookSdk;

    public FacebookAuthHandler() {
        facebookSdk = new FacebookSdkWrapper();
    }

    @Override
    public String getName() {
        return "FacebookAuth";
    }

    @Override
    public void init(Context applicationContext) {

    }

    @Override
    public void init2(Context applicationContext, PlatformInfo.PlatformConfig config, AuthCallback<Integer> listener) {
        LogHelper.i(LOG_TAG, "init config = " + StringUtils.objectToString(config));
        if (facebookSdk != null) {
            // The flag is set before the wrapper's init runs, and the listener gets 1 as its
            // success value.
            initialized = true;
            facebookSdk.init(applicationContext);
            if (listener != null) {
                listener.onSuccess(1);
            }
        }
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int type, AuthCallback<Bundle> listener) {
        authorizeWithExtra(activity, config, type, new Bundle(), listener);
    }

    /**
     * type：0 登录，1 登出，2 获取用户信息
     * extra 中可通过 FB_LOGINBEHAVIOR 指定登录方式，默认为 1
     */
    @Override
    public void authorizeWithExtra(Activity activity, PlatformInfo.PlatformConfig config, int type, Bundle extra, AuthCallback<Bundle> listener) {
        LogHelper.i(LOG_TAG, "auth type = " + type + " config = " + StringUtils.objectToString(config));
        if (facebookSdk == null) {
            return;
        }
        //确保认证相关函数调用都能有效
        if (!initialized) {
            // Passes a null listener, so this implicit initialisation reports nothing; only the
            // auth listener hears back.
            init2(activity.getApplicationContext(), config, null);
        }
        // A type other than 0, 1 or 2 matches no case, so the call returns with no callback.
        switch (type) {
            case 0:
                loginWithFacebook(activity, false, extra, listener);
                break;
            case 2:
                loginWithFacebook(activity, true, extra, listener);
                break;
            case 1:
                logout(listener);
                break;
        }
    }

    /**
     * 使用facebook 进行登录
     */
    private void loginWithFacebook(Activity activity, boolean justUserInfo, Bundle extra, final AuthCallback<Bundle> listener) {
        // With no listener there is nowhere to report to, so the login is never started.
        if (listener == null) {
            return;
        }

        int loginBehavior;
        // The login behaviour is 1 unless the extra bundle holds an int under FB_LOGINBEHAVIOR.
        // authorize always passes an empty bundle, so that path always gets 1.
        int defaultVal = 1;
        if (extra != null) {
            loginBehavior = extra.getInt("FB_LOGINBEHAVIOR", defaultVal);
        } else {
            loginBehavior = defaultVal;
        }

        facebookSdk.login(activity, justUserInfo, loginBehavior, new FacebookSdkWrapper.ResultCallback<Bundle>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                listener.onFailure(errCode, errMsg);
            }

            @Override
            public void onSuccess(Bundle extra) {
                listener.onSuccess(extra);
            }
        });
    }

    /**
     * 退出facebook
     */
    private void logout(AuthCallback<Bundle> listener) {
        // Logout reports success with an empty bundle right after the wrapper call, without
        // waiting for any wrapper result. A null listener still logs out.
        facebookSdk.logout();
        if (listener != null) {
            listener.onSuccess(new Bundle());
        }
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (facebookSdk != null) {
            facebookSdk.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void dispose(Context applicationContext) {
    }
}

/*
 * Runs Google sign-in and sign-out by launching GoogleActivity for a result and turning the code
 * it returns into calls on the caller's AuthCallback. authorizeWithExtra stores the listener in
 * pendingListeners as a soft reference keyed by the request type, then starts the activity with a
 * request code. The host must pass the result to handleActivityResult, which routes first on
 * request code and then on result code to a success or failure reporter. Login reporters look up
 * the listener stored under type 0 and logout reporters the one under type 1. dispose clears all
 * stored listeners. A user-profile request is refused at once with a failure.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.SparseArray;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthHandler;
import com.lanrato.riversdk.core.auth.AuthCallback;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.functions.googleplay.login.GoogleLoginApi;

import java.lang.ref.SoftReference;

/**
 * googleplay 授权相关实现
 */
public class GooglePlayAuthHandler extends AuthHandler {
    public static final String LOG_TAG = "GooglePlayAuthHandler";
    public GoogleLoginApi loginHelper;
    /**
     * Keyed by auth type. A SoftReference lets a listener be reclaimed under memory pressure,
     * after which the reporters find null and report nothing. A later call of the same type
     * replaces the earlier entry.
     */
    private SparseArray<SoftReference<AuthCallback<Bundle>>> pendingListeners = new SparseArray<>();

    public GooglePlayAuthHandler() {
        loginHelper = new GoogleLoginApi();
    }

    @Override
    public String getName() {
        return "GooglePlayAuth";
    }

    @Override
    public void init(Context applicationContext) {

    }

    @Override
    public void init2(Context applicationContext, PlatformInfo.PlatformConfig config, AuthCallback<Integer> listener) {
        // There is nothing to set up; success value 1 is reported at once when a listener is
        // given.
        if (listener != null) {
            listener.onSuccess(1);
        }
    }

    @Override
    public void authorize(Activity activity, PlatformInfo.PlatformConfig config, int type, AuthCallback<Bundle> listener) {
        authorizeWithExtra(activity, config, type, new Bundle(), listener);
    }

    @Override
    public void authorizeWithExtra(Activity activity, PlatformInfo.PlatformConfig config, int type, Bundle extra, AuthCallback<Bundle> listener) {
        LogHelper.d(LOG_TAG, "login");
        // Type 2 is answered synchronously below, so its listener is not kept.
        if (type != 2) {
            pendingListeners.put(type, new SoftReference<>(listener));
        }
        // type：1 登出，2 获取用户信息（不支持），其余按登录处理
        switch (type) {
            // The sign-out request code marks logout; handleActivityResult routes on it.
            case 1:
                // config must be non-null: its app id is sent as the server client id and its ext
                // string as the screen orientation.
                launchGoogleActivity(activity, config.getAppId(), GoogleActivity.REQUEST_GOOGLE_SIGNOUT, config.getExt());
                break;
            case 2:
                if (listener != null) {
                    listener.onFailure(80002, "GOOGLEPLAY NOT SUPPORT GET_PROFILE!!");
                }
                break;
            default:
                // Type 0, and any type other than 1 or 2, starts sign-in.
                launchGoogleActivity(activity, config.getAppId(), GoogleActivity.REQUEST_GOOGLE_SIGNIN, config.getExt());
                break;
        }
    }

    private void launchGoogleActivity(Activity activity, String serverClientId, int requestCode, String ext) {
        Intent intent = new Intent(activity, GoogleActivity.class);
        intent.putExtra("SERVER_CLIENT_ID", serverClientId);
        intent.putExtra("REQUEST_CODE", requestCode);
        // Orientation defaults to portrait. ext overrides it only when it parses as an int: for
        // example, ext "0" gives 0, while ext "land" keeps portrait after the stack trace is
        // printed.
        int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        if (ext != null) {
            try {
                orientation = Integer.parseInt(ext);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        intent.putExtra("SCREEN_ORIENTATION", orientation);

        // The same request code goes into the REQUEST_CODE extra and into startActivityForResult.
        // handleActivityResult relies on it to tell sign-in from sign-out.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.i(LOG_TAG, "onActivityResult");
        // Codes other than the sign-in and sign-out request codes are ignored.
        if (requestCode == GoogleActivity.REQUEST_GOOGLE_SIGNIN) {
            handleLoginResult(activity, requestCode, resultCode, data);
        } else if (requestCode == GoogleActivity.REQUEST_GOOGLE_SIGNOUT) {
            handleLogoutResult(activity, requestCode, resultCode, data);
        }
    }

    private void handleLogoutResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Result codes: service failure, success, failure; others, such as a
        // plain cancel, report nothing.
        switch (resultCode) {
            case GoogleLoginApi.RESULT_SERVICE_FAILURE:
                onLogoutServiceFailure(activity, data);
                break;

            case GoogleLoginApi.RESULT_SUCCESS:
                onLogoutSuccess(activity, data);
                break;

            case GoogleLoginApi.RESULT_FAILURE:
                onLogoutFailure(activity);
                break;
            default:
                break;
        }
    }

    private void handleLoginResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Uses the same three result codes as logout; any other result code reports nothing.
        switch (resultCode) {
            case GoogleLoginApi.RESULT_SERVICE_FAILURE:
                onLoginServiceFailure(activity, data);
                break;

            case GoogleLoginApi.RESULT_SUCCESS:
                onLoginSuccess(activity, data);
                break;

            case GoogleLoginApi.RESULT_FAILURE:
                onLoginFailure(activity);
                break;
            default:
                break;
        }
    }

    private void onLoginSuccess(Activity activity, Intent data) {
        // Login results always look up key 0, the key a plain login stores under.
        AuthCallback<Bundle> listener = getPendingListener(0);
        if (listener == null) {
            return;
        }

        Bundle extras = new Bundle();
        // A success result without an Intent is reported as a login failure with code 80003.
        if (data != null) {
            String authCode = data.getStringExtra("authCode");
            String idToken = data.getStringExtra("idToken");
            String userId = data.getStringExtra("userId");

            extras.putString("authCode", authCode);
            extras.putString("idToken", idToken);
            extras.putString("userId", userId);
            // msg is a string resource looked up by name through ResourceUtils.
            extras.putString("msg", ResourceUtils.getString(activity, "r1_gp_login_success"));
            listener.onSuccess(extras);
        } else {
            //登录结果意外情况
            onLoginFailure(activity);
        }
    }

    private void onLoginServiceFailure(Activity activity, Intent data) {
        AuthCallback<Bundle> listener = getPendingListener(0);
        if (listener == null) {
            return;
        }

        // Falls back to the connect-failure resource when the result carries no msg or an empty
        // one. The error code is 80002, the same code the unsupported profile request uses.
        String errMsg = data == null ? "" : data.getStringExtra("msg");
        if (StringUtils.isEmpty(errMsg)) {
            errMsg = ResourceUtils.getString(activity, "r1_gp_service_connect_fail");
        }
        listener.onFailure(80002, errMsg);
    }

    private void onLoginFailure(Activity activity) {
        AuthCallback<Bundle> listener = getPendingListener(0);
        if (listener == null) {
            return;
        }
        listener.onFailure(80003, ResourceUtils.getString(activity, "r1_gp_login_fail"));
    }

    private void onLogoutSuccess(Activity activity, Intent data) {
        AuthCallback<Bundle> listener = getPendingListener(1);
        if (listener == null) {
            return;
        }

        Bundle extras = new Bundle();
        if (data != null) {
            extras.putString("code", data.getStringExtra("code"));
            extras.putString("msg", data.getStringExtra("msg"));
        }
        // Logout success is reported even without an Intent, as an empty Bundle.
        listener.onSuccess(extras);
    }

    private void onLogoutServiceFailure(Activity activity, Intent data) {
        AuthCallback<Bundle> listener = getPendingListener(1);
        if (listener == null) {
            return;
        }
        String errMsg = data == null ? "" : data.getStringExtra("msg");
        if (StringUtils.isEmpty(errMsg)) {
            errMsg = ResourceUtils.getString(activity, "r1_gp_service_connect_fail");
        }

        // Logout has its own codes: 80006 for service failure and 80007 for plain failure.
        listener.onFailure(80006, errMsg);
    }

    private void onLogoutFailure(Activity activity) {
        AuthCallback<Bundle> listener = getPendingListener(1);
        if (listener == null) {
            return;
        }
        listener.onFailure(80007, ResourceUtils.getString(activity, "r1_gp_logout_fail"));
    }

    private AuthCallback<Bundle> getPendingListener(int type) {
        // SparseArray.get returns null for a missing key, and SoftReference.get returns null once
        // the reference is cleared; either case gives a null listener.
        SoftReference<AuthCallback<Bundle>> listenerWrapper = pendingListeners.get(type);
        return listenerWrapper == null ? null : listenerWrapper.get();
    }

    @Override
    public void dispose(Context applicationContext) {
        // After this, incoming results reach no listener until a new authorize call stores one.
        pendingListeners.clear();
    }
}

/*
 * Handles account-and-password login and registration. normalLogin and register each build a
 * signed parameter bundle, post it to a server endpoint, and send the JSON reply to
 * handleCallbackSuccess. On success that method stores the profile, credentials and, for logins
 * only, the login cache; on failure it clears the cache and reports an error code. autoLogin uses
 * cached state to choose between a server-side cached login, a credential login, and showing the
 * login screen. The login screen is SDKLoginActivity, started for a result; a failed auto login
 * reopens it with the failure details.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.LoginCallbackWrapper;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.global.ServerUrls;
import com.lanrato.riversdk.global.AccountCacheManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NormalLoginManager extends BaseLoginManager {
    @Override
    public void normalLogin(final Activity activity, DataBundle bundle, ResultCallback<Map<String, String>> callback) {
        // A null bundle counts as empty credentials; if either value is empty the login screen
        // opens instead of a request, and the callback is not invoked.
        final String username = bundle == null ? "" : bundle.getStringData("LOGIN_USERNAME", "");
        final String password = bundle == null ? "" : bundle.getStringData("LOGIN_PWD", "");
        LogHelper.i("GlobalBaseLoginManager", "normalLogin activity = " + activity + " username = " + username);
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            LogHelper.i("GlobalBaseLoginManager", "normalLogin the username or pwd is empty!");
            showLoginView(activity);
            return;
        }

        // The third-party platform is set to "mac" before the request, so later code reading
        // UserInformation sees it during this login.
        UserInformation.getInstance().setThirdPlatform("mac");
        String timeStamp = CommonUtils.currentTimeStamp();

        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String productId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        StringBuilder sb = new StringBuilder();
        // The signature input joins username, password, game code, timestamp and the SECRETKEY
        // config value with no separators, in that order; the server must rebuild the string in
        // the same order for the sign to match.
        sb.append(username).append(password).append(gameCode).append(timeStamp).append(SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY"));
        String sign = EncryptUtils.encryptSign(sb.toString());

        Bundle requestParams = new Bundle();
        requestParams.putString("loginName", username);
        requestParams.putString("loginPwd", password);
        requestParams.putString("timeStamp", timeStamp);
        requestParams.putString("gameCode", gameCode);
        requestParams.putString("gameId", productId);
        requestParams.putString("sign", sign);

        RequestEntity entity = RequestEntity.obtain(requestParams);
        String url = ServerUrls.getServerBaseUrl() + "login/sdk_login";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                handleCallbackSuccess(activity, UserType.NORMAL_TYPE, false, username, password, data, callback);
            }
            @Override
            public void callbackError(String errorMsg) {
                // Network failures are reported with code 10001 through handleCallbackNetError,
                // not directly to the callback.
                handleCallbackNetError(activity, UserType.NORMAL_TYPE, username, 10001, errorMsg, callback);
            }
        };
        // trackLoginRequest runs right after the request is handed to the network client, without
        // waiting for the reply.
        NetworkClient.getInstance().post(activity, url, entity, true, new LoginCallbackWrapper(UserType.NORMAL_TYPE, netCallback));
        trackLoginRequest(UserType.NORMAL_TYPE);
    }

    @Override
    public void register(final Activity activity, DataBundle bundle, final ResultCallback<Map<String, String>> callback) {
        // Checked before anything else: with no network, the callback gets 10001 and a localized
        // message, and no request is built.
        if (!DeviceUtils.isNetworkAvailable(activity)) {
            callback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"));
            return;
        }
        final String username = bundle == null ? "" : bundle.getStringData("LOGIN_USERNAME", "");
        final String password = bundle == null ? "" : bundle.getStringData("LOGIN_PWD", "");
        LogHelper.i("GlobalBaseLoginManager", "register activity = " + activity + " username = " + username);
        if (StringUtils.isEmpty(username) || StringUtils.isEmpty(password)) {
            LogHelper.i("GlobalBaseLoginManager", "register the username or pwd is empty!");
            return;
        }

        UserInformation.getInstance().setThirdPlatform("mac");
        String timeStamp = CommonUtils.currentTimeStamp();

        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String productId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        StringBuilder sb = new StringBuilder();
        sb.append(username).append(password).append(gameCode).append(timeStamp)
                .append(SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY"));
        String sign = EncryptUtils.encryptSign(sb.toString());

        Bundle requestParams = new Bundle();
        requestParams.putString("loginName", username);
        requestParams.putString("loginPwd", password);
        requestParams.putString("timeStamp", timeStamp);
        requestParams.putString("gameCode", gameCode);
        requestParams.putString("gameId", productId);
        requestParams.putString("sign", sign);

        RequestEntity entity = RequestEntity.obtain(requestParams);
        String url = ServerUrls.getServerBaseUrl() + "register/sdk_register";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject data) {
                // isRegister is true here, so the profile and credentials are saved but
                // saveLoginCache is skipped.
                handleCallbackSuccess(activity, UserType.NORMAL_TYPE, true, username, password, data, callback);
            }

            @Override
            public void callbackError(String errorMsg) {
                // Register network errors go straight to the caller with code 10001 and skip
                // handleCallbackNetError.
                callback.onError(10001, errorMsg);
            }
        };
        LoginCallbackWrapper callbackWrapper = new LoginCallbackWrapper(UserType.NORMAL_TYPE, netCallback);
        // The wrapper is started explicitly before posting, whereas normalLogin passes a fresh
        // wrapper to post directly.
        callbackWrapper.start();
        NetworkClient.getInstance().post(activity, url, entity, true, callbackWrapper);
    }

    @Override
    public void autoLogin(Activity activity, ResultCallback<Map<String, String>> callback) {
        // With no cached login the user goes straight to the login screen, and the callback is not
        // invoked.
        boolean needAutoLogin = isLoginCached(activity);
        if (!needAutoLogin) {
            LogHelper.i("GlobalBaseLoginManager", "doAutoLoginAction canAutoLogin=" + needAutoLogin);
            showLoginView(activity);
            return;
        }

        // 判断上一个登录方式，如果没有获取到，就使用普通账号登录
        String lastLoginType = AccountCacheManager.getInstance().getUserType(activity);
        // An empty stored type, or one that maps to NULL_TYPE, becomes NORMAL_TYPE. Example: after
        // GlobalLoginManager.clearLoginInfo stores NULL_TYPE, this resolves to a normal account
        // login.
        UserType userType = UserType.NULL_TYPE;
        if (StringUtils.isNotEmpty(lastLoginType)) {
            userType = UserType.toUserType(lastLoginType);
        }
        if (userType == UserType.NULL_TYPE) {
            userType = UserType.NORMAL_TYPE;
        }

        DataBundle bundle = new DataBundle();
        // Only normal logins are given the cached username and password; other types reach login
        // with an empty bundle.
        if (userType == UserType.NORMAL_TYPE) {
            String userName = AccountCacheManager.getInstance().getUsername(activity);
            String userPassword = AccountCacheManager.getInstance().getPwd(activity);
            bundle.putStringData("LOGIN_USERNAME", userName);
            bundle.putStringData("LOGIN_PWD", userPassword);
        }

        // When auto login is enabled, serverCacheLogin runs and the bundle built above is not
        // used; otherwise the bundle drives a regular login.
        boolean enable = AccountCacheManager.getInstance().isAutoLogin(activity);
        if (enable) {
            serverCacheLogin(activity, userType, callback);
        } else {
            login(activity, userType, bundle, callback);
        }
    }

    @Override
    public void showLoginView(Activity activity) {
        // Showing the screen clears the auto-logon flag, so it stays off until a later successful
        // third-party login sets it again.
        AccountCacheManager.getInstance().setAutoLogonFlag(activity, false);
        startLoginActivity(activity, null);
    }

    /**
     * 框架统一调用登录入口页面进行处理
     */
    public void startLoginActivity(Activity activity, Bundle extras) {
        Intent intent = new Intent(activity, SDKLoginActivity.class);
        // SDKLoginActivity hosts the class named here; its result returns with
        // REQUEST_CODE_USER_INFO_TIP through GlobalLoginManager.onActivityResult.
        intent.putExtra("IVIEW_CLASS_PATH", "com.lanrato.riversdk.global.login.view.GlobalLoginContentView");
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivityForResult(intent, REQUEST_CODE_USER_INFO_TIP);
    }

    /**
     * Shared by login and register. result equal to 1 means success; optInt returns 0 when the key
     * is missing, so a reply without result is handled as a failure.
     */
    private void handleCallbackSuccess(Activity activity, UserType userType, boolean isRegister, String username, String password, JSONObject data, ResultCallback<Map<String, String>> loginCallbackWrapper) {
        LogHelper.i("GlobalBaseLoginManager", " handleCallbackSuccess userType = " + userType + " username = " + username + " result = " + StringUtils.jsonToString(data));
        if (data != null) {
            int result = data.optInt("result");
            String msg = data.optString("msg");
            JSONObject loginData = data.optJSONObject("data");
            if (result == 1) {
                //登录成功, 保存用户信息
                AccountCacheManager.getInstance().updateUserProfile(activity, userType, loginData);
                //保存用户名
                AccountCacheManager.getInstance().saveLogin(activity, username, password, userType);
                String mIsFirstLogin = loginData.optString("FIRST_PLAY");
                //上报注册事件
                if ("1".equals(mIsFirstLogin)) {
                    RiverDataMonitor.getInstance().trackSDKRegister(userType);
                }
                // 如果不是注册，记录登录信息
                if (!isRegister) {
                    saveLoginCache(activity.getApplicationContext(), userType, username, data);
                }

                if (LoginManager.isThirdPartyType(userType)) {
                    AccountCacheManager.getInstance().setAutoLogonFlag(activity, true);
                }
                callbackLoginResult(activity, userType, msg, loginData, loginCallbackWrapper);
            } else {
                // 如果不是注册，处理登录失败
                if (!isRegister) {
                    clearLoginCache(activity.getApplicationContext(), userType);
                }

                int errorCode = data.optInt("error_code");
                // For -900209 the server's error_code is passed on; every other failure reports
                // the result value instead. Example: result 0 with error_code 5 is reported as
                // code 0.
                if (errorCode == -900209) {
                    loginFailedCallback(activity, userType, isRegister, errorCode, msg, loginData, loginCallbackWrapper);
                } else {
                    loginFailedCallback(activity, userType, isRegister, result, msg, loginData, loginCallbackWrapper);
                }
            }
        }
    }

    @Override
    public void handleAutoLoginFailed(Activity activity, int errorCode, String errorMsg, SDKCallback autoLoginCallback) {
        LogHelper.w("GlobalBaseLoginManager", "handleAutoLoginFailed errorCode = " + errorCode + " errorMsg=" + errorMsg);
        try {
            // A message that parses as JSON is passed to the login screen as LOGIN_FAIL_INFO.
            // Plain text cannot be parsed, so it is shown as a centered toast and the normal login
            // screen opens instead.
            JSONObject jsonObj = new JSONObject(errorMsg);
            Bundle bundle = new Bundle();
            bundle.putString("LOGIN_FAIL_INFO", jsonObj.toString());
            startLoginActivity(activity, bundle);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastUtil.toastByData(activity, errorMsg, Gravity.CENTER);
            showLoginView(activity);
        }
    }

    /**
     * 清理登录状态
     */
    protected void clearLoginState(Activity activity, UserType userType, ResultCallback<Map<String, String>> logoutCallback) {
        // The login screen is shown before the platform logout starts, and each logout outcome is
        // passed to the callback only when one was given.
        showLoginView(activity);
        // 并执行平台登出操作
        platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int code, Map<String, String> data) {
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(code, data);
                }
            }

            @Override
            public void onError(int code, String errorMsg) {
                if (logoutCallback != null) {
                    logoutCallback.onError(code, errorMsg);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                if (logoutCallback != null) {
                    logoutCallback.onFailure(code, errorMsg);
                }
            }
        });
    }
}

package com.lanrato.riversdk.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AndroidIdHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceInfoUtils;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialogUtils;
import com.lanrato.riversdk.core.login.LoginRequestCallback;
import com.lanrato.riversdk.core.login.cache.LoginCacheEntry;
import com.lanrato.riversdk.core.login.cache.LoginCacheManager;
import com.lanrato.riversdk.core.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.view.SdkDialog;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.ServerUrls;
import com.lanrato.riversdk.global.AccountCacheManager;
import com.lanrato.riversdk.global.model.GlobalUserInfo;
import com.lanrato.riversdk.global.view.TransparentTouchDialog;
import com.lanrato.riversdk.global.webview.WebViewLauncher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseLoginManager extends LoginManager {
    public static final String TAG = "GlobalBaseLoginManager";
    public static final String KEY_USER_TYPE = "USERTYPE";
    public static final String KEY_FB_LOGIN_BEHAVIOR = "FB_LOGINBEHAVIOR";
    public static final String KEY_LOGIN_USERNAME = "LOGIN_USERNAME";
    public static final String KEY_LOGIN_PWD = "LOGIN_PWD";
    /**
     * Keys read from the DataBundle given to migrateCodeLogin; the code value is both signed and
     * sent as "code", while the password value goes out as "pw" and is not part of the signed
     * text.
     */
    public static final String KEY_MIGRATE_CODE = "MIGRATE_CODE";
    public static final String KEY_MIGRATE_CODE_PWD = "MIGRATE_CODE_PWD";
    /**
     * Compared with the retCode string in handleTwitterRequestFailed; only this value triggers a
     * fresh authorize followed by a new login, any other code becomes a plain failure with code 0.
     */
    public static final String ERROR_CODE_TWITTER_INVALID = "89";
    /**
     * Compared with the retCode string in handleFacebookRequestFailed; a match logs the
     * FACEBOOK_TYPE session out and then logs in again, any other code becomes a plain failure
     * with code 0.
     */
    public static final String ERROR_CODE_FACEBOOK_INVALID = "190";

    /**
     * Server result flag that makes loginFailedCallback clear the stored login info, but only for
     * NORMAL_TYPE, only when the reply has data, and only when neither the ERROR_CODE 1 nor the
     * ERROR_CODE_V2 200 branch applies first.
     */
    public static final int ERROR_CODE_RELOGIN = -900209;

    public static final int REQUEST_CODE_LOGIN_DIALOG = 0x3737;     //14135
    /**
     * Request code that onActivityResult maps by result: RESULT_SHOW_USERINFO_TIP reopens the
     * profile tip dialog, RESULT_SHOW_CUSTOM_DIALOG shows the custom dialog, and any other result
     * code does nothing.
     */
    public static final int REQUEST_CODE_USER_INFO_TIP = 0x3738;     //14136
    /**
     * Passed to WebViewLauncher by openWriteUserInfoPage; onActivityResult treats result code 100
     * under this request code as a completed profile and anything else as a reason to prompt
     * again.
     */
    public static final int REQUEST_WRITE_USER_INFO = 0x3739;    //14137

    public static final int RESULT_SHOW_USERINFO_TIP = 0x12D;    //301
    public static final int RESULT_SHOW_CUSTOM_DIALOG = 0x12E;   //302

    /**
     * Event names sent to RiverDataMonitor.trackEvent with an empty property map: completion from
     * onActivityResult, and each showing of the tip dialog and of the overlay.
     */
    public static final String EVENT_COMPLETE_USER_INFO = "custom_complete_user_info";
    public static final String EVENT_SHOW_USERINFO_TIP_DIALOG = "custom_show_userinfo_tip_dialog";
    public static final String EVENT_SHOW_TRANSPARENT_VIEW = "custom_show_transparent_view";

    /**
     * 获取SDK自动登录ID
     * rootStatus_uuid
     */
    private String getAutoLoginId(Activity activity) {
        StringBuilder autoLoginId = new StringBuilder();
        String rootStatus = SdkInformation.getInstance().getRootStatus();
        // The prefix falls back to the package name when no root status is stored; for example an
        // empty root status in package com.example.app gives "com.example.app_" before the id part
        // is added.
        autoLoginId.append(StringUtils.isEmpty(rootStatus)?activity.getPackageName():rootStatus).append("_");

        String uuid = SdkInformation.getInstance().getEncryptedUuid();
        // Without a stored encrypted uuid the suffix is the encrypted device-info string. This id
        // is sent as autoLoginId by serverCacheLogin and by every third-party request method here,
        // and serverCacheLogin also uses it as the login-cache key.
        autoLoginId.append(StringUtils.isEmpty(uuid)?EncryptUtils.encrypt(DeviceInfoUtils.getDeviceInfo(activity)):uuid);
        return autoLoginId.toString();
    }

    /**
     * 透明点击层。
     * 点击之后弹出完善信息的 Dialog
     */
    private static void showTransparentView(final Activity activity) {
        // Touching the overlay reopens the tip dialog and dismisses the overlay; because the
        // dialog's close button brings the overlay back, the prompt keeps returning until the user
        // picks the write button.
        TransparentTouchDialog touchDialog = new TransparentTouchDialog(activity, new TransparentTouchDialog.OnTouchListener() {
            @Override
            public void onTouch(Dialog dialog) {
                showUserInfoTipDialog(activity);
                dialog.dismiss();
            }
        });
        touchDialog.show();

        Map<String, String> trackData = new HashMap<>();
        RiverDataMonitor.getInstance().trackEvent(EVENT_SHOW_TRANSPARENT_VIEW, trackData);
    }

    /**
     * 弹出完善信息的 Dialog
     */
    public static void showUserInfoTipDialog(final Activity activity) {
        final SdkDialog userInfoDialog = new SdkDialog(activity);
        userInfoDialog.setTitle(ResourceUtils.getString(activity, "g1_sdk_tip"));
        userInfoDialog.setMessage(ResourceUtils.getString(activity, "g1_sdk_require_write_info_text"));
        // The write button opens the web form through openWriteUserInfoPage, whose result comes
        // back to onActivityResult under REQUEST_WRITE_USER_INFO; the dialog is dismissed after
        // the launch is requested.
        userInfoDialog.setPositiveButton(ResourceUtils.getString(activity, "g1_sdk_write"), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RiverDataMonitor.getInstance().trackViewClick(this, view);
                openWriteUserInfoPage(activity);
                userInfoDialog.dismiss();
            }
        });
        // Closing does not end the prompt: the dialog is dismissed and replaced by the transparent
        // overlay, whose next touch shows this dialog again.
        userInfoDialog.setNegativeButton(ResourceUtils.getString(activity, "g1_sdk_close"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                userInfoDialog.dismiss();
                showTransparentView(activity);
            }
        });
        userInfoDialog.show();

        Map<String, String> trackData = new HashMap<>();
        RiverDataMonitor.getInstance().trackEvent(EVENT_SHOW_USERINFO_TIP_DIALOG, trackData);
    }

    /**
     * 服务器自动登录
     */
    protected void serverCacheLogin(final Activity activity, final UserType userType, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "serverCacheLogin activity="+activity+" type="+userType+" loginCallback="+loginCallback);
        // Set before the request is posted, so UserInformation keeps "auto_login" as the third
        // platform whether the request later succeeds or fails.
        UserInformation.getInstance().setThirdPlatform("auto_login");
        String timeStamp = CommonUtils.currentTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String secret = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");

        String gpId = SdkInformation.getInstance().getAdvertisingIdCache();

        final String autoLoginId = getAutoLoginId(activity);
        // Signed text is gameId, gameCode, timeStamp, secret and autoLoginId joined with no
        // separators; the secret enters only the sign and is never put in the form. The field
        // order differs from directLogin, which starts with the advertising id and has no
        // autoLoginId.
        String encryptText = gameId + gameCode + timeStamp + secret + autoLoginId;
        String encryptTextMd5 = EncryptUtils.encrypt(encryptText);

        Bundle serviceBundle = new Bundle();
        serviceBundle.putString("autoLoginId", autoLoginId);
        serviceBundle.putString("timeStamp", timeStamp);
        serviceBundle.putString("gpid", gpId);
        serviceBundle.putString("gameCode", gameCode);
        serviceBundle.putString("gameId", gameId);
        serviceBundle.putString("sign", encryptTextMd5);

        RequestEntity autoLoginEntity = RequestEntity.obtain(serviceBundle);
        // 请求的url
        final String requestUrl = ServerUrls.getServerUrl() + "auto_login_v2/sdk_login";

        // The wrapper is always tagged ANYNOMOUS_TYPE, while the success and error paths carry the
        // caller's userType and use autoLoginId as the login-cache key, so a cached reply for this
        // login is stored and looked up under that id.
        NetworkClient.getInstance().post(activity, requestUrl, autoLoginEntity, true, new LoginRequestCallback(UserType.ANYNOMOUS_TYPE, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, userType, autoLoginId, result, loginCallback);
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "callbackError error="+error);
                handleCallbackNetError(activity, userType, autoLoginId, 10001, error, loginCallback);
            }
        }));

        // Tracking is recorded as soon as the request is posted, before any reply arrives.
        trackLoginRequest(UserType.ANYNOMOUS_TYPE);
    }

    /**
     * 游客用户 直接登录服务器
     *
     * @param activity      界面activity
     * @param loginCallback 回调
     */
    protected void directLogin(final Activity activity, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "directLogin activity="+activity+" loginCallback="+loginCallback);
        UserInformation.getInstance().setThirdPlatform("mac");

        String timeStamp = CommonUtils.currentTimeStamp();
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String secret = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");

        String gpId = SdkInformation.getInstance().getAdvertisingIdCache();
        // With no cached advertising id, the Android ID is used and written back as the
        // advertising-id cache, so later directLogin and migrateCodeLogin calls read that same
        // value instead of falling back again.
        if(StringUtils.isEmpty(gpId)){
            AndroidIdHelper androidIdHelper = new AndroidIdHelper(activity);
            gpId = androidIdHelper.getAndroidId().toString();
            SdkInformation.getInstance().setAdvertisingIdCache(activity, gpId);
        }

        //待加密字符串: gpId + gameCode + timeStamp + secret
        StringBuilder baseStr = new StringBuilder();
        baseStr.append(gpId).append(gameCode).append(timeStamp).append(secret);
        String encryptTextMd5 = EncryptUtils.encrypt(baseStr.toString());

        //组装参数
        Bundle params = new Bundle();
        // The same id goes out as both loginId and gpid, and loginId below keeps it as the
        // login-cache key for both the success and the network-error path.
        params.putString("loginId", gpId);
        params.putString("timeStamp", timeStamp);
        params.putString("gpid", gpId);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);
        params.putString("sign", encryptTextMd5);

        RequestEntity entity = RequestEntity.obtain(params);
        final String loginId = gpId;

        // 请求的url
        final String requestUrl = ServerUrls.getServerUrl() + "direct_login";

        NetworkClient.getInstance().post(activity, requestUrl, entity, true, new LoginRequestCallback(UserType.ANYNOMOUS_TYPE, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, UserType.ANYNOMOUS_TYPE, loginId, result, loginCallback);
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "callbackError error="+error);
                handleCallbackNetError(activity, UserType.ANYNOMOUS_TYPE, loginId, 10001, error, loginCallback);
            }
        }));

        trackLoginRequest(UserType.ANYNOMOUS_TYPE);
    }

    public void normalLogin(Activity activity, DataBundle params, ResultCallback<Map<String, String>> loginCallback) {

    }

    public void register(Activity activity, DataBundle params, ResultCallback<Map<String, String>> loginCallback) {

    }

    public void autoLogin(Activity activity, ResultCallback<Map<String, String>> callback) {

    }

    public void showLoginView(Activity activity) {

    }

    public void login(final Activity activity, final UserType type, DataBundle bundle, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "doLoginAction activity="+activity+" loginType="+type+" dataBundle="+bundle+" callback="+callback);
        //First,check the network status
        if (!DeviceUtils.isNetworkConnected(activity)) {
            String errorStr = ResourceUtils.getString(activity, "g1_network_error_notice");
            // Offline calls go through the same path as a failed request, with code 10001 and an
            // empty unique id, so with the login cache enabled a cached entry that
            // LoginCacheManager finds for this type and an empty id can still complete the login;
            // MIGRATE_CODE always gets onError.
            handleCallbackNetError(activity, type, "", 10001, errorStr, callback);
            return;
        }
        switch (type) {
            case NORMAL_TYPE:
                normalLogin(activity, bundle, callback);
                break;
            case ANYNOMOUS_TYPE:
                directLogin(activity, callback);
                break;
            case FACEBOOK_TYPE:
                // A null DataBundle becomes an empty Bundle, so the Bundle-taking login overload
                // always gets a non-null Bundle; since android.os.Bundle is final, that overload
                // cannot be this DataBundle method.
                Bundle init = bundle == null ? new Bundle() : bundle.getData();
                trackThirdAuth(type);
                login(activity, type, init, callback);
                break;
            case GOOGLE_TYPE:
                trackThirdAuth(type);
                // This three-argument login is a different overload from this method, so the
                // dispatch does not recurse here.
                login(activity, type, callback);
                break;
            case TWITTER_TYPE:
                trackThirdAuth(type);
                login(activity, type, callback);
                break;
            case MIGRATE_CODE:
                // migrateCodeLogin reads the code and password from bundle without a null check,
                // so a MIGRATE_CODE login needs a non-null bundle.
                migrateCodeLogin(activity, bundle, callback);
                break;
            case LINE_TYPE:
                trackThirdAuth(type);
                login(activity, type, callback);
                break;
            case NAVER_TYPE:
                trackThirdAuth(type);
                login(activity, type, callback);
                break;
            // HUAWEI_TYPE skips trackThirdAuth, unlike the other platform types.
            case HUAWEI_TYPE:
                login(activity, type, callback);
                break;
            default:
                // Any type without a case, NULL_TYPE among them, returns without calling callback
                // at all.
                break;
        }

    }

    public void handleAutoLoginFailed(Activity activity, int errCode, String errMsg, SDKCallback sdkCallback) {
    }

    @Override
    protected void performFacebookLogin(final Activity activity, String id, String fbToken, String businessToken, boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerForFacebook activity="+activity+" userId="+id+" isAutoLogin="+(isAutoLogin ? 1 : 0)+" callback="+callback);
        UserInformation.getInstance().setThirdPlatform("fb");

        String timeStamp = CommonUtils.currentTimeStamp();
        String appId = SdkInformation.getInstance().getConfigDataMap().getStringData("FACEBOOK_APP_ID");
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String secret = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");

        final String autoLoginId = getAutoLoginId(activity);

        //待加密字符串: appId + businessToken + accessToken + gameCode + timeStamp + secret + autoLoginId
        StringBuilder baseStr = new StringBuilder();
        // The sign depends on getAutoLoginId, so a change to the root status, uuid or device info
        // changes both the autoLoginId field and the signed text together.
        baseStr.append(appId).append(businessToken).append(fbToken).append(gameCode).append(timeStamp).append(secret).append(autoLoginId);
        String encryptTextMd5 = EncryptUtils.encrypt(baseStr.toString());

        //组装参数
        Bundle params = new Bundle();
        params.putString("autoLoginId", autoLoginId);
        params.putString("accessToken", fbToken);
        params.putString("appId", appId);
        params.putString("businessToken", businessToken);
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);
        params.putString("sign", encryptTextMd5);

        RequestEntity entity = RequestEntity.obtain(params);
        // 请求的url
        final String requestUrl = ServerUrls.getServerUrl() + "facebook/sdk_login";
        // Both outcomes key the login cache by the platform user id passed in, not by autoLoginId,
        // so an offline retry replays a cached reply only when it is looked up with the same id.
        NetworkClient.getInstance().post(activity, requestUrl, entity, true, new LoginRequestCallback(UserType.FACEBOOK_TYPE, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                handleCallbackNetError(activity, UserType.FACEBOOK_TYPE, id, 10001, error, callback);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, UserType.FACEBOOK_TYPE, id, result, callback);
            }
        }));

        trackLoginRequest(UserType.FACEBOOK_TYPE);
    }

    /**
     * facebook登录失败后的处理方法
     *
     * @param activity      当前的activity
     * @param retCode       错误码
     * @param errorMsg      错误信息
     * @param loginCallback 登录回调方法
     */
    protected void handleFacebookRequestFailed(final Activity activity, String retCode, String errorMsg, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "handleFacebookRequestFailed activity="+activity+" errorCode="+retCode+" msg="+errorMsg+" callback="+loginCallback);
        //1，注销facebook登录
        //2，重新发起登录
        if (ERROR_CODE_FACEBOOK_INVALID.equals(retCode)) {
            // For FACEBOOK_TYPE, platformLogout calls onSuccess right after authorize returns, so
            // the new login starts at once; onError and onFailure reported through authorize are
            // passed to loginCallback unchanged.
            platformLogout(activity, UserType.FACEBOOK_TYPE, new ResultCallback<Map<String, String>>() {
                @Override
                public void onError(int retCode, String errorMsg) {
                    loginCallback.onError(retCode, errorMsg);
                }
                @Override
                public void onSuccess(int resultCode, Map<String, String> reultMap) {
                    login(activity, UserType.FACEBOOK_TYPE, loginCallback);
                }
                @Override
                public void onFailure(int retCode, String errorMsg) {
                    loginCallback.onFailure(retCode, errorMsg);
                }
            });
        } else {
            // Any other code fails with code 0, so retCode itself never reaches the caller.
            loginCallback.onFailure(0, errorMsg);
        }
    }

    @Override
    public void performGoogleLogin(final Activity activity, String userId, String authCode, String idToken, boolean isAutoLogin, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "requestServerForGoogle activity="+activity+" userId="+userId+" isAutoLogin="+(isAutoLogin ? 1 : 0)+" callback="+loginCallback);
        UserInformation.getInstance().setThirdPlatform("google");
        String timeStamp = CommonUtils.currentTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String secret = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");

        final String autoLoginId = getAutoLoginId(activity);

        //待加密字符串: code + idToken + game_code+ cur_timestamp + game_secret + autoLoginId
        StringBuilder baseStr = new StringBuilder();
        // The authorization code and id token lead the signed text; the code is sent as "code",
        // and userId is used only as the login-cache key below.
        baseStr.append(authCode).append(idToken).append(gameCode).append(timeStamp).append(secret).append(autoLoginId);
        String encryptTextMd5 = EncryptUtils.encrypt(baseStr.toString());

        //组装参数
        Bundle params = new Bundle();
        params.putString("code", authCode);
        params.putString("autoLoginId", autoLoginId);
        params.putString("idToken", idToken);
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);
        params.putString("sign", encryptTextMd5);

        RequestEntity entity = RequestEntity.obtain(params);
        // 请求的url
        String requestUrl = ServerUrls.getServerUrl() + "google/sdk_login";

        // userId keys the login cache on both paths, so a network error can replay only a reply
        // saved earlier under the same Google user id.
        NetworkClient.getInstance().post(activity, requestUrl, entity, true, new LoginRequestCallback(UserType.GOOGLE_TYPE, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                handleCallbackNetError(activity, UserType.GOOGLE_TYPE, userId, 10001, error, loginCallback);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, UserType.GOOGLE_TYPE, userId, result, loginCallback);
            }
        }));

        trackLoginRequest(UserType.GOOGLE_TYPE);
    }

    protected void handleLoginSuccess(Activity activity, UserType loginType, String loginUniqueId, JSONObject result, ResultCallback<Map<String, String>> loginCallback) {
        // isReuse false marks this as a fresh server reply, so handleCallbackSuccess saves it to
        // the login cache when it succeeds.
        handleCallbackSuccess(activity, loginType, loginUniqueId,result, false, loginCallback);
    }

    protected void handleMgCodeLoginCallbackSucc(Activity activity, JSONObject result, ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.i(TAG, " handleMgCodeLoginCallbackSucc  result = " + StringUtils.toLogString(result));
        // The first-migrate flag is set only for a reply whose result is 1 and is never cleared in
        // this class; the reply is then handled like any other login.
        if(result != null && result.optInt("result") == 1){
            AccountCacheManager.getInstance().setFirstMigrateCodeLogin(activity, true);
        }

        UserType cacheType = UserType.MIGRATE_CODE;
        // An empty unique id is used, and saveLoginCache stores the entry under ANYNOMOUS_TYPE
        // because it maps MIGRATE_CODE to the guest type.
        handleLoginSuccess(activity, cacheType, "", result, loginCallback);
    }

    protected void callbackLoginResult(Activity activity, UserType loginType, String msg, JSONObject data, ResultCallback<Map<String, String>> loginCallback) {
        Map<String, String> result = new HashMap<String, String>();
        // data must be non-null. optString returns "" for an absent key, so every key below is
        // always present in the map, possibly empty.
        String uid = data.optString("UID");
        String timeStamp = data.optString("TIMESTAMP");
        String loginAccount = data.optString("LOGIN_ACCOUNT");
        String gameToken = data.optString("GAME_TOKEN");
        String loginToken = data.optString("LOGIN_TOKEN");
        String sid = data.optString("SID");
        String pid = data.optString("PID");
        String needComplete = data.optString("NEED_COMPLETE");
        String remark = data.optString("REMARK");

        String isUpgrade = data.optString("IS_UPGRADE");
        String upgradeName = data.optString("UPGRADE_NAME");

        // USER_TYPE is the enum constant's toString and msg is the server's message; all other
        // values are copied from data under the same key names.
        result.put("USER_TYPE", loginType.toString());
        result.put("UID", uid);
        result.put("msg", msg);
        result.put("TIMESTAMP", timeStamp);
        result.put("LOGIN_ACCOUNT", loginAccount);
        result.put("GAME_TOKEN", gameToken);
        result.put("LOGIN_TOKEN", loginToken);
        result.put("SID", sid);
        result.put("PID", pid);
        result.put("NEED_COMPLETE", needComplete);
        result.put("REMARK", remark);
        result.put("IS_UPGRADE", isUpgrade);
        result.put("UPGRADE_NAME", upgradeName);

        // Success is always reported with result code 1, the same value the server uses for a
        // successful result flag.
        loginCallback.onSuccess(1, result);
    }


    /**
     * Login for Twitter: token and secret
     */
    @Override
    public void performTwitterLogin(final Activity activity, String userId, String userName,
                                           String authToken, String authSecret, boolean isAutoLogin,
                                           final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerForTwitter activity="+activity+" userId="+userId+" userName="+userName+" isAutoLogin="+(isAutoLogin ? 1 : 0)+" callback="+callback);
        UserInformation.getInstance().setThirdPlatform("tw");

        String timeStamp = CommonUtils.currentTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String secret = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");

        //sign: authToken + authSecret + gameCode + timeStamp + secret + autoLoginId
        final String autoLoginId = getAutoLoginId(activity);
        // Signed text is authToken, authSecret, gameCode, timeStamp, secret and autoLoginId joined
        // with no separators, in the order shown by the comment above.
        String encryptTextMd5 = EncryptUtils.encrypt(authToken + authSecret + gameCode + timeStamp + secret + autoLoginId);

        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("authToken", authToken);
        params.putString("authSecret", authSecret);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);
        params.putString("autoLoginId", autoLoginId);
        params.putString("sign", encryptTextMd5);

        RequestEntity entity = RequestEntity.obtain(params);
        String url = ServerUrls.getServerUrl() + "twitter/sdk_login";
        // userId is the login-cache key on both paths; userName is only logged.
        NetworkClient.getInstance().post(activity, url, entity, true, new LoginRequestCallback(UserType.TWITTER_TYPE, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                handleCallbackNetError(activity, UserType.TWITTER_TYPE, userId, 10001, error, callback);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, UserType.TWITTER_TYPE, userId, result, callback);
            }
        }));
        trackLoginRequest(UserType.TWITTER_TYPE);
    }


    protected void handleTwitterRequestFailed(Activity activity, String retCode, String errorMsg, ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "handleTwitterRequestFailed activity=" + activity + " errorCode=" + retCode + " msg=" + errorMsg + " callback=" + loginCallback);
        // On code 89 authorize runs with a null callback, and login is called directly after
        // authorize returns, with no callback between them.
        if (ERROR_CODE_TWITTER_INVALID.equals(retCode)) {
            UserType loginType = UserType.TWITTER_TYPE;
            authorize(activity, loginType, null);
            login(activity, loginType, loginCallback);
        } else {
            // Any other code fails with code 0, dropping retCode.
            loginCallback.onFailure(0, errorMsg);
        }
    }

    public boolean isLoginCached(Context activity) {
        // Reads the stored flag through getAutoLogonFlag; no network or cache lookup is made.
        return AccountCacheManager.getInstance().getAutoLogonFlag(activity);
    }


    /**
     * 注销第三方平台登录，并返回回调
     */
    public void platformLogout(final Context context, final UserType loginType, final ResultCallback<Map<String, String>> logoutCallback) {
        LogHelper.d(TAG, "platformLogout context="+context+" userType="+loginType+" callback="+logoutCallback);

        // Every success reported from this method carries this same empty map.
        HashMap<String, String> data = new HashMap<String, String>();
        // context must be an Activity; any other Context throws ClassCastException here, before
        // the switch, even for types that never use the activity.
        Activity activity = (Activity) context;
        //内部混有注销第三方登录的逻辑
        switch (loginType) {
            case GOOGLE_TYPE:
                // GOOGLE_TYPE and LINE_TYPE leave reporting to authorize through logoutCallback.
                // For FACEBOOK, TWITTER, NAVER and HUAWEI authorize reports nothing, so success is
                // reported here.
                authorize(activity, loginType, logoutCallback);
                break;
            case FACEBOOK_TYPE:
                authorize(activity, loginType, logoutCallback);
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(1, data);
                }
                break;
            case TWITTER_TYPE:
                authorize(activity, loginType, logoutCallback);
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(1, data);
                }
                break;
            case LINE_TYPE:
                authorize(activity, loginType, logoutCallback);
                break;
            case NAVER_TYPE:
                authorize(activity, loginType, logoutCallback);
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(1, data);
                }
                break;
            case HUAWEI_TYPE:
                authorize(activity, loginType, logoutCallback);
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(1, data);
                }
                break;
            default:
                // Types without a case, such as NORMAL_TYPE or ANYNOMOUS_TYPE, report success at
                // once without calling authorize.
                if (logoutCallback != null) {
                    logoutCallback.onSuccess(1, data);
                }
                break;
        }
    }

    /**
     * 请求服务器Naver登陆
     */
    @Override
    protected void performNaverLogin(final Activity activity, String accessToken, boolean isAutoLogin, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "requestServerForNaver activity=" + activity + " isAutoLogin=" + (isAutoLogin ? 1 : 0) + " callback=" + loginCallback);
        UserInformation.getInstance().setThirdPlatform("naver");
        String timeStamp = CommonUtils.currentTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String secret = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");

        final String autoLoginId = getAutoLoginId(activity);

        //待加密字符串: accesstoken + game_code+ cur_timestamp + game_secret + autoLoginId
        StringBuilder baseStr = new StringBuilder();
        // Only the access token comes from the platform; no user id reaches this method, unlike
        // the other platform methods.
        baseStr.append(accessToken).append(gameCode).append(timeStamp).append(secret).append(autoLoginId);
        String encryptTextMd5 = EncryptUtils.encrypt(baseStr.toString());

        Bundle params = new Bundle();
        params.putString("autoLoginId", autoLoginId);
        params.putString("accessToken", accessToken);
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);
        params.putString("sign", encryptTextMd5);

        RequestEntity entity = RequestEntity.obtain(params);
        // 请求的url
        final String requestUrl = ServerUrls.getServerUrl() + "naver/sdk_login";
        // Both paths use an empty unique id, so NAVER_TYPE replies are saved and looked up in the
        // login cache under "" rather than under a user id.
        NetworkClient.getInstance().post(activity, requestUrl, entity, true, new LoginRequestCallback(UserType.NAVER_TYPE, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                handleCallbackNetError(activity, UserType.NAVER_TYPE, "", 10001, error, loginCallback);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, UserType.NAVER_TYPE, "", result, loginCallback);
            }
        }));

        trackLoginRequest(UserType.NAVER_TYPE);
    }

    @Override
    protected void performLineLogin(final Activity activity, String userId, String accessToken, boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerForLine activity=" + activity + " userId=" + userId + " isAutoLogin=" + (isAutoLogin ? 1 : 0) + " callback=" + callback);
        UserInformation.getInstance().setThirdPlatform("line");
        String timeStamp = CommonUtils.currentTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String secret = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");

        final String autoLoginId = getAutoLoginId(activity);

        //待加密字符串: accesstoken + game_code+ cur_timestamp + game_secret + autoLoginId
        StringBuilder baseStr = new StringBuilder();
        // Same signed layout as performNaverLogin: access token, gameCode, timeStamp, secret and
        // autoLoginId with no separators.
        baseStr.append(accessToken).append(gameCode).append(timeStamp).append(secret).append(autoLoginId);
        String encryptTextMd5 = EncryptUtils.encrypt(baseStr.toString());

        Bundle params = new Bundle();
        params.putString("autoLoginId", autoLoginId);
        params.putString("accessToken", accessToken);
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);
        params.putString("sign", encryptTextMd5);

        RequestEntity entity = RequestEntity.obtain(params);
        // 请求的url
        String url = ServerUrls.getServerUrl() + "line/sdk_login";
        // userId keys the login cache on both paths, as in performGoogleLogin and
        // performTwitterLogin.
        NetworkClient.getInstance().post(activity, url, entity, true, new LoginRequestCallback(UserType.LINE_TYPE, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String error) {
                handleCallbackNetError(activity, UserType.LINE_TYPE, userId, 10001, error, callback);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, UserType.LINE_TYPE, userId, result, callback);
            }
        }));

        trackLoginRequest(UserType.LINE_TYPE);
    }

    @Override
    protected void performHuaweiLogin(final Activity activity, String ts, String playerId, String playerLevel, String playerSign, boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "requestServerForHuawei activity=" + activity + " ts=" + ts + " playerId=" + playerId + " playerLevel=" + playerLevel + " isAutoLogin=" + (isAutoLogin ? 1 : 0) + " callback=" + callback);
        UserInformation.getInstance().setThirdPlatform("huawei");
        String timeStamp = CommonUtils.currentTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String secret = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");

        final String autoLoginId = getAutoLoginId(activity);

        //appId 取配置值第 6 个字符之后的部分
        String huaweiConfig = SdkInformation.getInstance().getDataBundle().getStringData("com.huawei.hms.client.appid");
        String appId;
        try {
            // For example a config value "abcdef1234" gives "1234". A null value or one shorter
            // than six characters throws; the catch leaves appId null, which becomes the text
            // "null" at the start of the signed string and a null appId parameter.
            appId = huaweiConfig.substring(6);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "original text:" + huaweiConfig + " huaweiConfig.subString exception:" + e.getMessage());
            appId = null;
        }

        //待加密字符串: appId + ts + playerId + playerLevel + playerSign + game_code + cur_timestamp + game_secret + autoLoginId
        String encryptTextMd5 = EncryptUtils.encrypt(appId + ts + playerId + playerLevel + playerSign + gameCode + timeStamp + secret + autoLoginId);

        Bundle params = new Bundle();
        params.putString("autoLoginId", autoLoginId);
        params.putString("appId", appId);
        params.putString("ts", ts);
        params.putString("playerId", playerId);
        params.putString("playerLevel", playerLevel);
        params.putString("playerSign", playerSign);
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);
        params.putString("sign", encryptTextMd5);

        RequestEntity entity = RequestEntity.obtain(params);
        // 请求的url
        String url = ServerUrls.getServerUrl() + "hw_login/sdk_login";
        // playerId is the login-cache key on success.
        NetworkClient.getInstance().post(activity, url, entity, true, new LoginRequestCallback(UserType.HUAWEI_TYPE, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                handleLoginSuccess(activity, UserType.HUAWEI_TYPE, playerId, result, callback);
            }

            @Override
            public void callbackError(String error) {
                // Network errors go straight to callback.onError with 10001, bypassing
                // handleCallbackNetError, so no cached reply is tried for HUAWEI_TYPE; this method
                // also records no trackLoginRequest.
                callback.onError(10001, error);
            }
        }));
    }

    private static void openWriteUserInfoPage(Activity activity) {
        // A null activity is logged and ignored, so the dialog button cannot start the web form
        // without one.
        if (null == activity) {
            LogHelper.i(TAG, "openWriteUserInfoPage activity is null!");
            return;
        }

        // The result returns to onActivityResult under REQUEST_WRITE_USER_INFO, where any code
        // other than 100 brings the overlay back.
        WebViewLauncher.launch(activity, WebViewUtil.WebType.WRITE_USER_INFO, null, REQUEST_WRITE_USER_INFO);
    }

    private void handleCallbackSuccess(Activity activity, UserType userType, String loginUniqueId,JSONObject result, boolean isReuse, ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, " handleCallbackSuccess userType = " + userType + " result = " + StringUtils.toLogString(result));
        Context context = activity.getApplicationContext();
        // A null result calls no callback at all, so the caller waits without an answer.
        if (null != result) {
            int resultFlag = result.optInt("result");
            String msg = result.optString("msg");
            JSONObject data = result.optJSONObject("data");

            // Only a result flag of exactly 1 counts as success; optInt gives 0 for a missing key,
            // which takes the failure branch.
            if (resultFlag == 1) {
                // 登录成功
                // 缓存登录信息
                AccountCacheManager.getInstance().updateUserProfile(context, userType, data);
                AccountCacheManager.getInstance().saveLogin(context, "", "", userType);
                AccountCacheManager.getInstance().saveBindInfo(context, userType, data);

                String firstPlay = data.optString("FIRST_PLAY");
                // Auto login is switched on only for types isThirdPartyType accepts; for other
                // types the flag is left as it was.
                if (isThirdPartyType(userType)) {
                    AccountCacheManager.getInstance().setAutoLogin(context, true);
                }

                // FIRST_PLAY "1" means the server created the account on this login, so a register
                // event is recorded in addition to the login.
                if ("1".equals(firstPlay)) {
                    RiverDataMonitor.getInstance().trackSDKRegister(userType);
                }

                // Replays from handleCallbackNetError pass isReuse true, so a cached reply is not
                // written back over its own entry.
                if (!isReuse) {
                    saveLoginCache(context, userType, loginUniqueId,  result);
                }

                callbackLoginResult(activity, userType, msg, data, callback);
            } else {
                // 登录失败
                clearLoginCache(context, userType);
                loginFailedCallback(activity, userType, false, resultFlag, msg, data, callback);
            }
        }
    }

    protected void saveLoginCache(Context context, UserType type, String loginId, JSONObject data) {
        // RiverSDK.OpenLoginCache defaults to true; only an explicit false turns off both saving
        // here and replay in handleCallbackNetError.
        if(!SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.OpenLoginCache", true)) {
            LogHelper.d(TAG, "saveLoginCache use cache not open!!");
            return;
        }
        // Migrate-code logins are saved as guest entries; together with handleCallbackNetError's
        // early return for MIGRATE_CODE, they are never replayed as MIGRATE_CODE.
        UserType saveType = type == UserType.MIGRATE_CODE ? UserType.ANYNOMOUS_TYPE : type;
        LoginCacheEntry cacheEntry = new LoginCacheEntry.Builder().setLoginType(saveType).setLoginUniqueId(loginId).setLoginResult(data).build();
        LoginCacheManager.saveCache(context, cacheEntry);
    }

    protected void clearLoginCache(Context context, UserType type) {
        LoginCacheManager.clearCache(context, type);
    }

    protected void loginFailedCallback(Activity activity, UserType type, boolean isRegister, int result, String msg, JSONObject data, ResultCallback<Map<String, String>> callback){
        LogHelper.d(TAG, "loginFailedCallback activity="+activity+" type="+type+" isRegister="+(isRegister ? 1 : 0)+" code="+result+" msg="+msg+" data="+data+" callback="+callback);
        // isRegister picks which failure event is tracked; in this class handleCallbackSuccess
        // always passes false.
        if(isRegister){
            RiverDataMonitor.getInstance().trackRegisterFailed(10002, msg);
        }else {
            RiverDataMonitor.getInstance().trackLoginFailed(type, 10002, msg);
            RiverDataMonitor.getInstance().trackLoginFailed(type, "request_login_api", 10002, msg);
        }

        // The wrapper replaces whatever code and message its onFailure receives with result and a
        // JSON payload, so each onFailure(0, msg) below reaches the caller as onFailure(result,
        // json).
        ResultCallback<Map<String, String>> resultCallback = createFailureCallback(result, msg, data, callback);

        //处理失败的特殊逻辑。
        if(data != null) {
            String errorCode = data.optString("ERROR_CODE");
            // ERROR_CODE "1" on a type isThirdPartyType accepts abandons that platform: the caller
            // gets the outcome of a guest directLogin instead, and nothing below runs.
            if("1".equals(errorCode) && isThirdPartyType(type)){
                handleLoginErrorCode1(activity, type, resultCallback);
                return;
            }

            String errorCodeV2 = data.optString("ERROR_CODE_V2");
            boolean hasCache = AccountCacheManager.getInstance().isAutoLogin(activity);
            // ERROR_CODE_V2 "200" retries the same type: if auto login was on it is switched off
            // and login runs again without a platform logout; otherwise the platform session is
            // logged out first.
            if("200".equals(errorCodeV2)){
                //clear login info to relogin
                boolean logout = true;
                if(hasCache){
                    AccountCacheManager.getInstance().setAutoLogin(activity, false);
                    logout = false;
                }
                handleThirdTypeRequestFailed(activity, type, logout, msg, resultCallback);
            } else {
                // For example result -900209 on a NORMAL_TYPE login clears GlobalLoginManager's
                // login info, then the caller gets onFailure(-900209, json).
                if(result == ERROR_CODE_RELOGIN && type == UserType.NORMAL_TYPE) {
                    GlobalLoginManager.getInstance().clearLoginInfo(activity);
                }
                resultCallback.onFailure(0, msg);
            }
        } else {
            // With no data, the wrapper also has no extraData, so the caller gets the plain
            // message with code result.
            resultCallback.onFailure(0, msg);
        }
    }

    protected ResultCallback createFailureCallback(final int errorCode, final String errorMsg, final JSONObject extraData, final ResultCallback<Map<String, String>> callback){
        return new ResultCallback<Map<String, String>>() {
            // onError and onSuccess forward their own arguments unchanged; only onFailure is
            // rewritten.
            @Override
            public void onError(int errorCode, String errorMsg) {
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int code, String msg) {
                // onFailure ignores its own code and msg. For example with errorCode -900209 and
                // extraData present, onFailure(0, "x") reaches callback as onFailure(-900209, JSON
                // with NEED_POPUP, POPUP_BTN_URL, POPUP_BTN_TEXT and msg set to errorMsg); absent
                // popup keys become "".
                if(extraData != null){
                    String needPopup = extraData.optString("NEED_POPUP");
                    String url = extraData.optString("POPUP_BTN_URL");
                    String text = extraData.optString("POPUP_BTN_TEXT");

                    JSONObject object = new JSONObject();
                    try {
                        object.put("NEED_POPUP", needPopup);
                        object.put("POPUP_BTN_URL", url);
                        object.put("POPUP_BTN_TEXT", text);
                        object.put("msg", errorMsg);
                        callback.onFailure(errorCode, object.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // If building the JSON fails, the caller still gets errorCode with the
                        // plain message.
                        callback.onFailure(errorCode, errorMsg);
                    }
                }else{
                    callback.onFailure(errorCode, errorMsg);
                }
            }

            @Override
            public void onSuccess(int resultCode, Map<String, String> data) {
                callback.onSuccess(resultCode, data);
            }
        };
    }

    protected void handleThirdTypeRequestFailed(final Activity activity, final UserType type, boolean clearToken, String msg, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "handleThirdTypeRequestFailed activity="+activity+" type="+type+" clearToken="+(clearToken ? 1 : 0)+" msg="+msg+" callback="+callback);
        if (clearToken) {
            //先注销平台登录，再重新登录
            platformLogout(activity, type, new ResultCallback<Map<String, String>>() {
                @Override
                public void onSuccess(int resultCode, Map<String, String> result) {
                    login(activity, type, callback);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    callback.onError(errorCode, errorMsg);
                }

                @Override
                public void onFailure(int resultCode, String errorMsg) {
                    callback.onFailure(resultCode, errorMsg);
                }
            });
        } else {
            // Without clearToken the platform session is kept and login runs again directly.
            login(activity, type, callback);
        }
    }

    protected void handleCallbackNetError(Activity activity, UserType userType, String loginUniqueId, int errorCode, String errorStr, ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "handleCallbackNetError activity="+activity+" type="+userType+" uniqueId="+loginUniqueId+" errorCode="+errorCode+" errorMsg="+errorStr+" callback="+loginCallback);
        //是否使用缓存登录
        if(!SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.OpenLoginCache", true)) {
            LogHelper.d(TAG, "handleCallbackNetError use cache not open!!");
            loginCallback.onError(errorCode, errorStr);
            return;
        }

        //migrate_code 不使用缓存，直接返回错误信息
        if(userType == UserType.MIGRATE_CODE){
            loginCallback.onError(errorCode, errorStr);
            return;
        }

        Context context = activity.getApplicationContext();
        // The lookup uses the request's own type and unique id; an empty id is used by the offline
        // check in login and by performNaverLogin.
        LoginCacheEntry cache = LoginCacheManager.findCache(context, userType, loginUniqueId);
        if(cache != null){
            LogHelper.d(TAG, "use cache:"+StringUtils.toLogString(cache));
            UserType type = cache.getLoginType();
            JSONObject data = cache.getLoginResult();
            // The cached reply is replayed with isReuse true, so it is not saved again; a replayed
            // reply is otherwise handled exactly like a live one, including the failure branch if
            // its result is not 1.
            handleCallbackSuccess(activity, type, loginUniqueId, data, true, loginCallback);

            // The entry is marked used only after the caller's callback has already run.
            LoginCacheManager.markCacheUsed(userType, errorStr, cache);
        } else {
            // With no cached entry the original network error reaches the caller unchanged.
            loginCallback.onError(errorCode, errorStr);
        }
    }

    /**
     * 使用游客登录，并注销第三方账号
     */
    protected void handleLoginErrorCode1(final Activity activity, UserType userType, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "handleLoginErrorCode1 activity="+activity+" userType="+userType+" callback="+loginCallback);
        //1，使用游客直接登录
        directLogin(activity, loginCallback);

        //2，注销已经登录的第三方账号
        platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int resultCode, Map<String, String> result) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            @Override
            public void onFailure(int resultCode, String msg) {

            }
        });
    }

    public void logout(Context context, UserType userType, ResultCallback<Map<String, String>> callback){
        LogHelper.d(TAG, "logout context="+context+" userType="+userType+" callback="+callback);
        //1,清除注销时需要删除的数据
        clearLoginData(context);

        //2 注销平台登录状态，并返回回调
        platformLogout(context, userType, callback);
    }

    /**
     * 清除注销时需要删除的数据
     * @param context
     */
    protected void clearLoginData(Context context){
        // Clears in-memory user info and stored account state, and sets auto login off and the
        // user type to NULL_TYPE; the login cache used by handleCallbackNetError is not touched
        // here.
        UserInformation.getInstance().clearUserInfo();
        GlobalUserInfo.getInstance().clear();
        AccountCacheManager.getInstance().clearRealtimeStorage(context);
        AccountCacheManager.getInstance().setAutoLogin(context, false);
        AccountCacheManager.getInstance().setUserType(context, UserType.NULL_TYPE);
    }

    protected void migrateCodeLogin(final Activity activity, DataBundle dataBundle, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "migrateCodeLogin activity="+activity+" bundle="+dataBundle+" callback="+callback);
        final String migrateCode = dataBundle.getStringData(KEY_MIGRATE_CODE);
        final String pwd = dataBundle.getStringData(KEY_MIGRATE_CODE_PWD);

        UserInformation.getInstance().setThirdPlatform("migrate_code");
        String timeStamp = CommonUtils.currentTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String secret = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");

        String loginId = SdkInformation.getInstance().getAdvertisingIdCache();
        // Falls back to the custom user id when no advertising id is cached; directLogin fills
        // that cache from the Android ID, so after a guest login this branch is skipped.
        if(StringUtils.isEmpty(loginId)){
            loginId = AccountCacheManager.getInstance().getCustomUserId(activity);
        }

        //待加密字符串: migrateCode + loginId + game_code + cur_timestamp + game_secret
        StringBuilder baseStr = new StringBuilder();
        baseStr.append(migrateCode).append(loginId).append(gameCode).append(timeStamp).append(secret);
        String encryptTextMd5 = EncryptUtils.encrypt(baseStr.toString());

        //组装参数
        Bundle params = new Bundle();
        params.putString("timeStamp", timeStamp);
        params.putString("code", migrateCode);
        // The password is sent as "pw" but is left out of the signed text above.
        params.putString("pw", pwd);
        params.putString("loginId", loginId);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);
        params.putString("sign", encryptTextMd5);

        RequestEntity entity = RequestEntity.obtain(params);
        // 请求的url
        final String requestUrl = ServerUrls.getServerUrl() + "migrate_code";
        NetworkClient.getInstance().post(activity, requestUrl, entity, true, new LoginRequestCallback(UserType.MIGRATE_CODE, new NetCallback<JSONObject>(){
            @Override
            public void callbackError(String error) {
                // MIGRATE_CODE errors always reach onError directly, since handleCallbackNetError
                // never uses the cache for this type.
                handleCallbackNetError(activity, UserType.MIGRATE_CODE, "", 10001, error, callback);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                // Success goes through handleMgCodeLoginCallbackSucc, which sets the first-migrate
                // flag before the common success handling.
                handleMgCodeLoginCallbackSucc(activity, result, callback);
            }
        }));
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data){
        // The base class handles every result first, so its own request codes keep working
        // alongside the ones handled below.
        super.onActivityResult(activity, requestCode, resultCode, data);
        if(requestCode == REQUEST_WRITE_USER_INFO) {
            // Only 100 counts as a completed profile; any other result, a cancel included, brings
            // the transparent overlay back and keeps the prompt loop going.
            if(resultCode == 100){
                Map<String, String> trackData = new HashMap<>();
                RiverDataMonitor.getInstance().trackEvent(EVENT_COMPLETE_USER_INFO, trackData);
            } else {
                showTransparentView(activity);
            }
        } else if(requestCode == REQUEST_CODE_USER_INFO_TIP) {
            // Result codes other than 301 and 302 under this request code are ignored.
            if(resultCode == RESULT_SHOW_USERINFO_TIP){
                showUserInfoTipDialog(activity);
            } else if(resultCode == RESULT_SHOW_CUSTOM_DIALOG){
                CustomDialogUtils.getInstance().showDialog(activity);
            }
        }
    }
}

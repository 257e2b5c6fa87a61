/*
 * Drives sign-in and authorization through Facebook, Google, Twitter, Line, Naver and Huawei. The
 * login overloads and authorize switch on UserType to per-platform methods. Those methods fill the
 * shared PlatformInfo config on first use from app resources or SDK config, then hand off to
 * startAuth, which builds an AuthAction. For a login, the platform's result Bundle is unpacked and
 * passed to a protected perform...Login hook that does nothing in this class, while the authorize
 * wrappers only report success or failure. The latest AuthAction is kept in a field, so the host
 * must forward onActivityResult and release to this same instance. Static helpers report login
 * state, classify third-party types and record error events.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BundleUtils;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.Platform;
import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig;
import com.lanrato.riversdk.core.auth.AuthCallback;
import com.lanrato.riversdk.core.auth.AuthAction;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.PlatformAuthListener;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.dao.EventRecorder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    private static final String TAG = "LoginManager";

    public static final int AUTH_TYPE_LOGIN = 1; // 授权类型：登录授权
    public static final int AUTH_TYPE_BIND = 2; // 授权类型：绑定游戏账号

    public static final String FACEBOOK = "facebook"; // 授权渠道：facebook
    public static final String GOOGLE = "google"; // 授权渠道：google play
    public static final String TWITTER = "twitter"; // 授权渠道：twitter
    public static final String LINE = "line"; // 授权渠道：line
    public static final String NAVER = "naver"; // 授权渠道：naver
    public static final String DIRECT_LOGIN = "dirlogin"; // 授权渠道：游客登录
    public static final String HUAWEI = "huawei"; // 授权渠道：Huawei
    public static final String LOGIN = "login"; // 授权渠道：游戏官方
    public static final String REGISTER = "register"; // 授权渠道：官方游戏账号注册
    public static final String MIGRATE_CODE = "migrate_code"; // 授权渠道：登录码
    public static final String AUTO_LOGIN = "auto_login"; // 授权渠道：自动登录

    /**
     * The auth flow most recently started by startAuth; each new auth replaces it, so
     * onActivityResult and release only ever reach the latest one. Null until the first auth is
     * started.
     */
    private AuthAction authAction;

    /**
     * Reads the login flag from the UserInformation singleton; this manager keeps no login state
     * of its own.
     */
    public static boolean isLoggedIn() {
        return UserInformation.getInstance().isLoggedIn();
    }

    /**
     * 是否是第三方登录类型
     *
     * @param userType 用户类型
     * @return true:第三方登录类型(目前Facebook/Twitter/google三家被认为是第三方)
     */
    public static boolean isThirdPartyType(UserType userType) {
        // A null type counts as not third party instead of failing.
        if (userType == null) {
            return false;
        }
        // Enum identity checks, so only these three types match; Line, Naver and Huawei types
        // return false.
        return UserType.FACEBOOK_TYPE == userType
                || UserType.TWITTER_TYPE == userType
                || UserType.GOOGLE_TYPE == userType;
    }

    /**
     * Logs the error, then records an event named by eventLable. Its payload is a JSON string
     * holding the message, error code, current user id and login account, and the PRODUCTID and
     * GAMECODE config values, so every error event carries user and game context.
     */
    public static void trackError(final Context context, final int errorCode, final String eventLable, final String description) {
        LogHelper.i(TAG, context, errorCode, eventLable, description);
        // User and config values are read from the singletons at call time, so an error tracked
        // before login carries whatever those hold then.
        String userId = UserInformation.getInstance().getUserId();
        String loginAccount = UserInformation.getInstance().getLoginAccount();
        JSONObject jsonObject;
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String packageName = SdkInformation.getInstance().getRootStatus();

        jsonObject = new JSONObject();
        // A JSONException only prints its trace; the event is still recorded below with whatever
        // fields were put before the failure.
        try {
            jsonObject.put("msg", description);
            jsonObject.put("errorCode", errorCode);

            jsonObject.put("userId", userId);
            jsonObject.put("gameId", gameId);
            jsonObject.put("gameCode", gameCode);
            jsonObject.put("packageName", packageName);

            jsonObject.put("loginAccount", loginAccount);
        } catch (JSONException jsonException) {
            jsonException.printStackTrace();
        }
        //记录点
        EventRecorder.record(context, eventLable, jsonObject.toString());
    }

    /**
     * Runs Twitter auth in login mode (auth type 0). On success it passes the user id, user name,
     * token and secret from the result Bundle to performTwitterLogin.
     */
    private void twitterLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        requestTwitterAuth(activity, 0, new AuthCallback<Bundle>() {
            @Override
            public void onCancel() {
                // Cancel is turned into a failure with status -1 and a fixed text message rather
                // than a localized resource string.
                onFailure(-1, "user cancel\uff01");
            }

            @Override
            public void onError(int errorcode, String message, Map<String, String> extras) {
                onFailure(errorcode, message);
            }

            @Override
            public void onFailure(int status, String message) {
                // Error, cancel and failure all end here, and the caller always receives code 0,
                // so the original status, such as -1 for a cancel, is not passed on.
                callback.onFailure(0, message);
            }

            @Override
            public void onSuccess(Bundle data) {
                // The Bundle keys LOGIN_USERID, LOGIN_USERNAME, LOGIN_TOKEN and LOGIN_SECRET must
                // match what the Twitter auth puts in its result; a missing key yields null.
                String userId = data.getString("LOGIN_USERID");
                String userNameString = data.getString("LOGIN_USERNAME");
                String token = data.getString("LOGIN_TOKEN");
                String secret = data.getString("LOGIN_SECRET");
                performTwitterLogin(activity, userId, userNameString, token, secret, isAutoLogin, callback);
            }
        });

    }

    /**
     * Line login: auth type 0, and on success the Bundle's userId and accessToken go to
     * performLineLogin.
     */
    private void lineLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestLineAuth(activity, 0, new AuthCallback<Bundle>() {
            @Override
            public void onError(int errorcode, String message, Map<String, String> extras) {
                // Unlike the Google and Facebook paths, errors reach the caller's onError with
                // their own code instead of being folded into onFailure.
                callback.onError(errorcode, message);
            }

            @Override
            public void onCancel() {
                // Cancel becomes a failure with status -1 and the localized r1_user_cancel string.
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }

            @Override
            public void onSuccess(Bundle data) {
                String accessToken = data.getString("accessToken");
                String userId = data.getString("userId");
                performLineLogin(activity, userId, accessToken, isAutoLogin, callback);
            }
        });
    }

    /**
     * Naver login: auth type 0; errors go to onError, cancel and failures to onFailure.
     */
    private void naverLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestNaverAuth(activity, 0, new AuthCallback<Bundle>() {
            @Override
            public void onError(int errorcode, String message, Map<String, String> extras) {
                callback.onError(errorcode, message);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }

            @Override
            public void onSuccess(Bundle data) {
                String accessToken = data.getString("accessToken");
                // Only accessToken is read from the result Bundle and forwarded to
                // performNaverLogin.
                performNaverLogin(activity, accessToken, isAutoLogin, callback);
            }
        });
    }

    /**
     * Google login: auth type 0. Errors and cancel are both folded into onFailure, so the caller's
     * onError is never called on this path.
     */
    private void googleLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestGoogleAuth(activity, 0, new AuthCallback<Bundle>() {
            @Override
            public void onError(int errorcode, String message, Map<String, String> extras) {
                onFailure(errorcode, message);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }

            @Override
            public void onSuccess(Bundle data) {
                // authCode, idToken and userId from the result Bundle are handed to
                // performGoogleLogin; a missing key arrives as null.
                String authCode = data.getString("authCode");
                String idToken = data.getString("idToken");
                String userId = data.getString("userId");
                performGoogleLogin(activity, userId, authCode, idToken, isAutoLogin, callback);
            }
        });
    }

    /**
     * Huawei login: auth type 0; errors go to onError, cancel and failures to onFailure.
     */
    private void huaweiLogin(final Activity activity, final boolean isAutoLogin, final ResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestHuaweiAuth(activity, 0, new AuthCallback<Bundle>() {
            @Override
            public void onError(int errorcode, String message, Map<String, String> extras) {
                callback.onError(errorcode, message);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }

            @Override
            public void onSuccess(Bundle data) {
                // ts, playerId, playerLevel and playerSign are read as strings and passed on
                // together to performHuaweiLogin.
                String ts = data.getString("ts");
                String playerID = data.getString("playerId");
                String playerLevel = data.getString("playerLevel");
                String playerSSign = data.getString("playerSign");
                performHuaweiLogin(activity, ts, playerID, playerLevel, playerSSign, isAutoLogin, callback);
            }
        });
    }

    /**
     * 执行Facebook登录
     *
     * @param activity
     * @param fbUserId
     * @param accessToken
     * @param businessToken
     * @param callback
     */
    protected void performFacebookLogin(Activity activity, String fbUserId, String accessToken,
                                        String businessToken, boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {

    }

    /**
     * 执行Line登录
     *
     * @param activity
     * @param userId
     * @param accessToken
     * @param callback
     */
    protected void performLineLogin(Activity activity, String userId, String accessToken,
                                    boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {

    }

    /**
     * 执行Naver登录
     *
     * @param activity
     * @param accessToken
     * @param callback
     */
    protected void performNaverLogin(Activity activity, String accessToken,
                                     boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {

    }

    /**
     * 执行Twitter登录
     *
     * @param activity
     * @param userId
     * @param userName
     * @param token
     * @param secret
     * @param callback
     */
    protected void performTwitterLogin(Activity activity, String userId, String userName, String token, String secret,
                                       boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {

    }

    /**
     * 执行Google登录
     *
     * @param activity
     * @param gpUserId
     * @param authCode
     * @param idToken
     * @param callback
     */
    protected void performGoogleLogin(Activity activity, String gpUserId, String authCode, String idToken,
                                      boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {

    }

    /**
     * 执行Huawei登录
     */
    protected void performHuaweiLogin(Activity activity, String ts, String playerId, String playerLevel, String playerSign,
                                      boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {

    }

    /**
     * Google authorization without login: auth type 1, and the caller only learns success or
     * failure, not the account data.
     */
    private void googleAuth(Activity activity, final ResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestGoogleAuth(activity, 1, new AuthCallback<Bundle>() {
            @Override
            public void onError(int errorcode, String message, Map<String, String> extras) {
                onFailure(errorcode, message);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int status, String message) {
                // The callback may be null, in which case results are dropped.
                if (callback != null) {
                    // The status is prefixed to the message, so a cancel with text Cancelled
                    // arrives as status -1 and message [-1]Cancelled.
                    message = "[" + status + "]" + message;
                    callback.onFailure(status, message);
                }
            }

            @Override
            public void onSuccess(Bundle data) {
                if (callback != null) {
                    // Success always reports code 1 with an empty map; the auth result Bundle is
                    // discarded.
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * Line authorization works the same way as googleAuth: auth type 1, a null-tolerant callback,
     * a bracketed status prefix on failures and code 1 with an empty map on success.
     */
    private void lineAuth(Activity activity, final ResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestLineAuth(activity, 1, new AuthCallback<Bundle>() {
            @Override
            public void onError(int errorcode, String message, Map<String, String> extras) {
                onFailure(errorcode, message);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    message = "[" + status + "]" + message;
                    callback.onFailure(status, message);
                }
            }

            @Override
            public void onSuccess(Bundle data) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * Naver authorization with the same handling as lineAuth and googleAuth.
     */
    private void naverAuth(Activity activity, final ResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestNaverAuth(activity, 1, new AuthCallback<Bundle>() {
            @Override
            public void onError(int errorcode, String message, Map<String, String> extras) {
                onFailure(errorcode, message);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int status, String message) {
                if (callback != null) {
                    message = "[" + status + "]" + message;
                    callback.onFailure(status, message);
                }
            }

            @Override
            public void onSuccess(Bundle data) {
                if (callback != null) {
                    callback.onSuccess(1, new HashMap<String, String>());
                }
            }
        });
    }

    /**
     * 登录
     *
     * @param activity 当前Activity
     * @param authType 授权类型
     * @param listener 登录接口
     */
    protected void login(Activity activity, UserType authType, ResultCallback<Map<String, String>> listener) {
        // Shortcut for a manual, non-auto login with an empty Bundle.
        login(activity, authType, false, new Bundle(), listener);
    }

    /**
     * 登录
     *
     * @param activity 当前Activity
     * @param authType 授权类型
     * @param bundle
     * @param callback 登录接口
     */
    protected void login(Activity activity, UserType authType, Bundle bundle, ResultCallback<Map<String, String>> callback) {
        // Same as the full overload with isAutoLogin false; the Bundle is only used by the
        // Facebook path.
        login(activity, authType, false, bundle, callback);
    }

    /**
     * Routes a login to the platform method for authType. isAutoLogin is carried through to the
     * perform hooks, and the Bundle reaches only Facebook auth.
     */
    protected void login(Activity activity, UserType authType, boolean isAutoLogin, Bundle bundle, ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, activity, authType, isAutoLogin, bundle, callback);
        // authType must be non-null: switching on a null enum throws NullPointerException.
        switch (authType) {
            case FACEBOOK_TYPE:
                facebookLogin(activity, isAutoLogin, bundle, callback);
                break;
            case GOOGLE_TYPE:
                googleLogin(activity, isAutoLogin, callback);
                break;
            case TWITTER_TYPE:
                twitterLogin(activity, isAutoLogin, callback);
                break;
            case LINE_TYPE:
                lineLogin(activity, isAutoLogin, callback);
                break;
            case NAVER_TYPE:
                naverLogin(activity, isAutoLogin, callback);
                break;
            case HUAWEI_TYPE:
                huaweiLogin(activity, isAutoLogin, callback);
                break;
            // Any other type is ignored without invoking the callback, so the caller gets no
            // answer.
            default:
                break;
        }
    }

    /**
     * Facebook login: auth type 0, with the caller's Bundle passed into the auth request. Errors
     * and cancel are folded into onFailure.
     */
    private void facebookLogin(final Activity activity, final boolean isAutoLogin, Bundle bundle, final ResultCallback<Map<String, String>> callback) {
        final Context context = activity.getApplicationContext();
        requestFacebookAuth(activity, 0, bundle, new AuthCallback<Bundle>() {
            @Override
            public void onError(int errorcode, String message, Map<String, String> extras) {
                onFailure(errorcode, message);
            }

            @Override
            public void onCancel() {
                onFailure(-1, ResourceUtils.getString(context, "r1_user_cancel"));
            }

            @Override
            public void onFailure(int status, String message) {
                callback.onFailure(status, message);
            }

            @Override
            public void onSuccess(Bundle data) {
                // The Bundle's accessToken and userId are read and handed to performFacebookLogin.
                String accessToken = data.getString("accessToken");
                String facebookUserId = data.getString("userId");

                performFacebookLogin(activity, facebookUserId, accessToken,
                        "businessToken", isAutoLogin, callback);
            }
        });
    }

    /**
     * 验证
     *
     * @param activity 当前Activity
     * @param authType 授权类型
     * @param listener 验证接口
     */
    protected void authorize(Activity activity, UserType authType, ResultCallback<Map<String, String>> listener) {
        LogHelper.i(TAG, activity, authType, listener);
        // Only Google and Line go through wrappers that report to listener. Facebook, Twitter,
        // Naver and Huawei start auth with a null callback, so listener hears nothing for them.
        switch (authType) {
            case FACEBOOK_TYPE:
                // Auth type 1 with a fresh empty Bundle, unlike the login path, which forwards the
                // caller's Bundle.
                requestFacebookAuth(activity, 1, new Bundle(), null);
                break;
            case GOOGLE_TYPE:
                googleAuth(activity, listener);
                break;
            case TWITTER_TYPE:
                requestTwitterAuth(activity, 1, null);
                break;
            case LINE_TYPE:
                lineAuth(activity, listener);
                break;
            case NAVER_TYPE:
                requestNaverAuth(activity, 1, null);
                break;
            case HUAWEI_TYPE:
                requestHuaweiAuth(activity, 1, null);
                break;
            default:
                break;
        }
    }

    /**
     * 请求Google；授权
     */
    private void requestGoogleAuth(final Activity activity, final int authType, final AuthCallback<Bundle> callback) {
        Platform platform = Platform.GOOGLEPLAY;
        // Config lives in the static PlatformInfo.configs map shared by all instances; while it
        // reports configured, resource lookup is skipped and auth starts directly.
        PlatformConfig config = PlatformInfo.configs.get(platform);
        if (!config.isConfigured()) {
            // The server client id is looked up by the name google_play_server_client_id through
            // ResourceUtils and applied together with the user's screen orientation.
            String serverClientId = ResourceUtils.getString(activity, "google_play_server_client_id");

            LogHelper.i(TAG, "requestAuthGoogleApi serverClientId=" + serverClientId);

            if (StringUtils.isNotEmpty(serverClientId)) {
                //接入方配置参数
                PlatformInfo.setGoogleConfig(serverClientId, UserInformation.getInstance().getScreenOrientation());

                startAuth(activity, platform, authType, callback);
            } else {
                // With no client id, only a warning is logged: auth never starts and the callback
                // is never invoked.
                LogHelper.w(TAG, "requestAuthGoogleApi serverClientId is empty!!!!");
            }
        } else {
            startAuth(activity, platform, authType, callback);
        }
    }

    /**
     * 请求Line授权
     */
    private void requestLineAuth(final Activity activity, final int authType, final AuthCallback<Bundle> callback) {
        // Line follows the Google pattern: the channel id looked up as riversdk_line_channel_id is
        // stored in PlatformInfo on first use.
        final Platform platform = Platform.LINE;
        PlatformConfig config = PlatformInfo.configs.get(platform);
        if (!config.isConfigured()) {
            String lineChannelId = ResourceUtils.getString(activity, "riversdk_line_channel_id");

            LogHelper.i(TAG, "requestAuthLineApi lineChannelId=" + lineChannelId);

            if (StringUtils.isNotEmpty(lineChannelId)) {
                //接入方配置参数
                PlatformInfo.setLineChannelId(lineChannelId);

                startAuth(activity, platform, authType, callback);
            } else {
                // An empty channel id only logs a warning; the callback is not invoked.
                LogHelper.w(TAG, "requestAuthLineApi lineChannelId is empty!!!!");
            }
        } else {
            startAuth(activity, platform, authType, callback);
        }
    }

    /**
     * 请求Huawei授权
     */
    private void requestHuaweiAuth(final Activity activity, final int authType, final AuthCallback<Bundle> callback) {
        final Platform platform = Platform.HUAWEI;
        PlatformConfig config = PlatformInfo.configs.get(platform);
        if (!config.isConfigured()) {
            String huaweiAppId;
            // The Huawei app id is read from the SDK data bundle under
            // com.huawei.hms.client.appid, where it is expected with a leading appid= prefix.
            String huaweiConfig = SdkInformation.getInstance().getDataBundle().getStringData("com.huawei.hms.client.appid");
            try {
                // Drops the first six characters, the length of appid=, so appid=12345 becomes
                // 12345. A null value, or one shorter than six characters, throws and is caught
                // below.
                huaweiAppId = huaweiConfig.substring("appid=".length());
            } catch (Exception e) {
                // Any failure leaves the id null, so the empty check below takes the failure
                // branch.
                huaweiAppId = null;
                e.printStackTrace();
                LogHelper.e(TAG, "original text:" + huaweiConfig + " huaweiConfig.subString exception:" + e.getMessage());
            }

            if (StringUtils.isNotEmpty(huaweiAppId)) {
                PlatformInfo.setHuaweiAppId(huaweiAppId);
                startAuth(activity, platform, authType, callback);
            } else {
                LogHelper.e(TAG, "requestAuthHuaweiApi the params is empty!");
                // Unlike Google, Line, Twitter and Facebook, a missing config is reported to the
                // callback as a failure with status 0.
                callback.onFailure(0, "the params is empty!");
            }
        } else {
            startAuth(activity, platform, authType, callback);
        }
    }

    /**
     * 请求Naver授权
     */
    private void requestNaverAuth(final Activity activity, final int authType, final AuthCallback<Bundle> callback) {
        final Platform platform = Platform.NAVER;
        PlatformConfig config = PlatformInfo.configs.get(platform);
        if (!config.isConfigured()) {
            String naverCafeId = ResourceUtils.getString(activity, "riversdk_naver_cafeId");
            String naverClientId = ResourceUtils.getString(activity, "riversdk_naver_clientId");
            String naverClientSecret = ResourceUtils.getString(activity, "riversdk_naver_clientSecret");

            LogHelper.i(TAG, "requestAuthNaverApi cafeId=" + naverCafeId);
            LogHelper.i(TAG, "requestAuthNaverApi clientId=" + naverClientId);
            // The secret is logged as ****** when present; only an empty value is printed as is.
            LogHelper.i(TAG, "requestAuthNaverApi clientSecret="
                    + (StringUtils.isNotEmpty(naverClientSecret) ? "******" : naverClientSecret));

            // All three values are required; if any is empty the request fails with status 0
            // instead of starting.
            if (StringUtils.isNotEmpty(naverClientId) && StringUtils.isNotEmpty(naverCafeId) && StringUtils.isNotEmpty(naverClientSecret)) {

                // Debug mode is taken from ActivityChecker and stored with the Naver config.
                boolean isDebugMode = ActivityChecker.isDebugMode(activity.getApplicationContext());
                //接入方配置参数
                PlatformInfo.setNaverConfig(naverCafeId, naverClientId, naverClientSecret, isDebugMode);

                startAuth(activity, platform, authType, callback);
            } else {
                LogHelper.e(TAG, "requestAuthNaverApi the params is empty!");
                callback.onFailure(0, "the params is empty!");
            }
        } else {
            startAuth(activity, platform, authType, callback);
        }
    }

    /**
     * 请求Twitter授权
     */
    private void requestTwitterAuth(final Activity activity, final int authType, final AuthCallback<Bundle> callback) {
        Platform platform = Platform.TWITTER;
        PlatformConfig config = PlatformInfo.configs.get(platform);
        if (!config.isConfigured()) {
            // Consumer key and secret are looked up by these names through ResourceUtils; the
            // secret is masked in the log line below when present.
            String twiterkey = "com.twitter.sdk.android.CONSUMER_KEY";
            String consumerKey = ResourceUtils.getString(activity, twiterkey);
            String twiterkeySecret = "com.twitter.sdk.android.CONSUMER_SECRET";
            String consumerKeySecret = ResourceUtils.getString(activity, twiterkeySecret);

            LogHelper.i(TAG, "requestAuthTwitterApi consumerKey=" + consumerKey + " consumerSecret="
                    + (StringUtils.isNotEmpty(consumerKeySecret) ? "******" : consumerKeySecret));

            if (StringUtils.isNotEmpty(consumerKey) && StringUtils.isNotEmpty(consumerKeySecret)) {
                Object bundleValue = BundleUtils.getMetaValue(activity, "RiverSDK.DebugMode");
                // Debug mode defaults to true when the RiverSDK.DebugMode meta value is absent.
                boolean isDebugMode = true;
                if (bundleValue != null) {
                    // The cast unboxes the meta value, so a non-Boolean value throws
                    // ClassCastException.
                    isDebugMode = (boolean) bundleValue;
                }

                //接入方配置参数
                PlatformInfo.setTwitterConfig(consumerKey, consumerKeySecret, isDebugMode);

                startAuth(activity, platform, authType, callback);
            } else {
                // If either is empty, only a warning is logged and the callback is never invoked.
                LogHelper.w(TAG, "requestAuthTwitterApi consumerKey or consumerSecret is empty!!!!");
            }
        } else {
            startAuth(activity, platform, authType, callback);
        }
    }

    /**
     * Facebook variant of the request pattern. It takes the app id from the SDK config map key
     * FACEBOOK_APP_ID and forwards the caller's Bundle to startAuth.
     */
    private void requestFacebookAuth(final Activity activity, final int authType, Bundle bundle, final AuthCallback<Bundle> listener) {
        Platform platform = Platform.FACEBOOK;
        PlatformConfig config = PlatformInfo.configs.get(platform);
        if (!config.isConfigured()) {
            String facebookAppId = SdkInformation.getInstance().getConfigDataMap().getStringData("FACEBOOK_APP_ID");

            LogHelper.i(TAG, "requestAuthFacebookApi facebookAppId=" + facebookAppId);

            if (StringUtils.isNotEmpty(facebookAppId)) {
                //接入方配置参数
                PlatformInfo.setFacebookAppId(facebookAppId);

                startAuth(activity, platform, authType, bundle, listener);
            } else {
                // An empty app id only logs a warning, so neither login nor authorize hears back.
                LogHelper.w(TAG, "requestAuthFacebookApi facebookAppId is empty!!!!");
            }
        } else {
            startAuth(activity, platform, authType, bundle, listener);
        }
    }

    /**
     * Convenience overload for platforms that pass no extra parameters: uses an empty Bundle.
     */
    private void startAuth(final Activity activity, Platform platform, int authType, AuthCallback<Bundle> callback) {
        startAuth(activity, platform, authType, new Bundle(), callback);
    }

    private void startAuth(final Activity activity, Platform platform, int authType, Bundle bundle, AuthCallback<Bundle> callback) {
        // A new AuthAction is created for every request and overwrites the field, so a previous
        // flow still in progress no longer receives onActivityResult or release.
        authAction = new AuthAction();
        // PlatformAuthListener bridges the platform's result to callback, tagged with the UserType
        // derived from the platform.
        authAction.setPlatform(platform).setListener(
                new PlatformAuthListener(UserType.toUserType(platform), callback)
        ).start(activity, authType, bundle);
    }

    /**
     * Reports a request_login_api event to RiverDataMonitor with the type's toString as userType;
     * loginType must be non-null.
     */
    protected void trackLoginRequest(UserType loginType) {
        Map<String, Object> eventInfo = new HashMap<>();
        eventInfo.put("userType",loginType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("request_login_api", eventInfo);
    }

    /**
     * Same as trackLoginRequest but with the third_auth event name.
     */
    protected void trackThirdAuth(UserType userType) {
        Map<String, Object> eventInfo = new HashMap<>();
        eventInfo.put("userType",userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("third_auth", eventInfo);
    }

    /**
     * Must be called from the host Activity's onActivityResult so the current auth flow sees
     * platform sign-in results; does nothing before any auth has started.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if(authAction != null) {
            authAction.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Releases only the most recent auth flow; with none started it does nothing.
     */
    public void release(Context context) {
        if(authAction != null) {
            authAction.release(context);
        }
    }
}

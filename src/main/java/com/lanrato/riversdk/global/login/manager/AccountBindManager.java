/*
 * Binding and unbinding both end in post(), which stamps and signs the common account fields onto
 * the request and sends it, and in handleResult(), which turns the answer into the callback's
 * outcome. bindPlatform checks the session and the network, then hands off to the inherited
 * login(). Each perform*Login override then sends its platform's tokens to a bind path instead of
 * a login path. unbindPlatform skips the platform sign-in and calls post() directly. The user,
 * config and network client are shared singletons, read when each request is built.
 */
package com.lanrato.riversdk.global.login.manager;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.DeviceUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.LoginManager;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.LoginRequestCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.global.AccountCacheManager;
import com.lanrato.riversdk.global.ServerUrls;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Binds a platform account (Google, Facebook, Twitter, Line, Naver, Huawei) to the logged-in game
 * account, and unbinds it. Binding signs in on the platform the way a login does, then posts the
 * platform's tokens to the passport server's &lt;platform&gt;/sdk_bind instead of its login path;
 * unbinding posts to &lt;platform&gt;/sdk_unbind. Every request carries userId, loginToken,
 * timeStamp, gameCode, gameId and sign = MD5(platform part + userId + gameCode + timeStamp +
 * secret), the platform part being the platform's token fields in the order they are sent (empty
 * for unbind). On result 1 the answer's data (IS_BIND_GP, GP_NAME, GP_ACCOUNT, ...) is saved as the
 * account's bind state and handed to the callback with "msg".
 */
public class AccountBindManager extends LoginManager {
    public static final String TAG = "AccountBindManager";

    /**
     * Volatile so a thread that skips the lock in getInstance still sees a fully built instance.
     */
    private static volatile AccountBindManager instance;

    /**
     * Protected rather than private, so subclasses can exist; callers, including BindManager, go
     * through getInstance.
     */
    protected AccountBindManager() {
    }

    /**
     * Double-checked locking: the second null check inside the lock stops two threads that both
     * passed the first check from each creating an instance.
     */
    public static AccountBindManager getInstance() {
        if (instance == null) {
            synchronized (AccountBindManager.class) {
                if (instance == null) {
                    instance = new AccountBindManager();
                }
            }
        }
        return instance;
    }

    /**
     * Signs in on the platform and binds that account to the current game account.
     */
    public void bindPlatform(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "bindPlatform activity=" + activity + " userType=" + userType);
        // canRequest has already reported the reason to the callback, so the method just returns.
        if (!canRequest(activity, callback)) {
            return;
        }
        // bindPath serves only as a support check here; the path actually posted to is fixed in
        // each perform*Login override. An unsupported type fails with code 0 before any platform
        // sign-in starts.
        if (bindPath(userType) == null) {
            callback.onFailure(0, "the type " + userType + " can not be bound");
            return;
        }
        // The same callback is carried through the platform sign-in to the matching perform*Login
        // override, then to post and handleResult, so it receives exactly one outcome per request.
        login(activity, userType, callback);
    }

    /**
     * Removes the platform's account from the current game account.
     */
    public void unbindPlatform(Activity activity, UserType userType, ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "unbindPlatform activity=" + activity + " userType=" + userType);
        if (!canRequest(activity, callback)) {
            return;
        }
        // A null userType throws NullPointerException in the switch, but only after the login and
        // network checks have passed.
        String path = unbindPath(userType);
        if (path == null) {
            callback.onFailure(0, "the type " + userType + " can not be unbound");
            return;
        }
        // There are no platform fields, so the sign part is "" and the sign covers only userId +
        // gameCode + timeStamp + secret.
        post(activity, userType, path, new Bundle(), "", callback);
    }

    @Override
    protected void performFacebookLogin(Activity activity, String fbUserId, String accessToken,
                                        String businessToken, boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {
        // The app id is read from config and goes both into the params and into the sign part.
        String appId = SdkInformation.getInstance().getConfigDataMap().getStringData("FACEBOOK_APP_ID");
        Bundle params = new Bundle();
        params.putString("accessToken", accessToken);
        params.putString("appId", appId);
        params.putString("businessToken", businessToken);
        // The sign part must join the fields in the order the server expects: accessToken, appId,
        // businessToken. A null field is joined as the text "null".
        post(activity, UserType.FACEBOOK_TYPE, ServerUrls.FACEBOOK_BIND_PATH, params, accessToken + appId + businessToken, callback);
    }

    @Override
    protected void performGoogleLogin(Activity activity, String gpUserId, String authCode, String idToken,
                                      boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {
        Bundle params = new Bundle();
        params.putString("code", authCode);
        params.putString("idToken", idToken);
        // The sign part is authCode followed by idToken.
        post(activity, UserType.GOOGLE_TYPE, ServerUrls.GOOGLE_BIND_PATH, params, authCode + idToken, callback);
    }

    @Override
    protected void performTwitterLogin(Activity activity, String userId, String userName, String token, String secret,
                                       boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {
        Bundle params = new Bundle();
        params.putString("authToken", token);
        params.putString("authSecret", secret);
        // The sign part is token followed by secret.
        post(activity, UserType.TWITTER_TYPE, ServerUrls.TWITTER_BIND_PATH, params, token + secret, callback);
    }

    @Override
    protected void performLineLogin(Activity activity, String userId, String accessToken,
                                    boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {
        Bundle params = new Bundle();
        params.putString("accessToken", accessToken);
        // The sign part is the access token alone; the Naver bind below uses the same form.
        post(activity, UserType.LINE_TYPE, ServerUrls.LINE_BIND_PATH, params, accessToken, callback);
    }

    @Override
    protected void performNaverLogin(Activity activity, String accessToken,
                                     boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {
        Bundle params = new Bundle();
        params.putString("accessToken", accessToken);
        post(activity, UserType.NAVER_TYPE, ServerUrls.NAVER_BIND_PATH, params, accessToken, callback);
    }

    @Override
    protected void performHuaweiLogin(Activity activity, String ts, String playerId, String playerLevel, String playerSign,
                                      boolean isAutoLogin, ResultCallback<Map<String, String>> callback) {
        Bundle params = new Bundle();
        params.putString("ts", ts);
        params.putString("playerId", playerId);
        params.putString("playerLevel", playerLevel);
        params.putString("playerSign", playerSign);
        // The sign part joins ts, playerId, playerLevel and playerSign in that order. For example,
        // "9", "p1", "3" and "s" give "9p13s".
        post(activity, UserType.HUAWEI_TYPE, ServerUrls.HW_BIND_PATH, params, ts + playerId + playerLevel + playerSign, callback);
    }

    /**
     * The login check comes first. Being logged out is reported as onFailure with code 0, and no
     * network as onError with code 10001.
     */
    private boolean canRequest(Activity activity, ResultCallback<Map<String, String>> callback) {
        if (!UserInformation.getInstance().isLoggedIn()) {
            callback.onFailure(0, ResourceUtils.getString(activity, "g1_toast_login_info"));
            return false;
        }
        if (!DeviceUtils.isNetworkConnected(activity)) {
            callback.onError(10001, ResourceUtils.getString(activity, "g1_network_error_notice"));
            return false;
        }
        return true;
    }

    private void post(Activity activity, final UserType userType, String path, Bundle params, String platformSignPart,
                      final ResultCallback<Map<String, String>> callback) {
        // The response callback keeps the application context, not the activity, to save the bind
        // info.
        final Context context = activity.getApplicationContext();
        String userId = UserInformation.getInstance().getUserId();
        // The timestamp is read once, so the sent timeStamp and the one inside the sign are equal.
        String timeStamp = CommonUtils.currentTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String secret = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");

        // The common fields are written after the platform's own fields, so a platform key with
        // the same name would be replaced.
        params.putString("userId", userId);
        params.putString("loginToken", UserInformation.getInstance().getLoginToken());
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("gameId", gameId);
        // Example: a Line bind with accessToken "abc", userId "42", gameCode "g", timeStamp "123"
        // and secret "k" signs the string "abc42g123k".
        params.putString("sign", EncryptUtils.encrypt(platformSignPart + userId + gameCode + timeStamp + secret));

        String url = ServerUrls.getServerUrl() + path;
        NetworkClient.getInstance().post(activity, url, RequestEntity.obtain(params), true,
                new LoginRequestCallback(userType, new NetCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        // The HTTP call has succeeded, but handleResult still decides between
                        // success and failure from the body.
                        handleResult(context, userType, result, callback);
                    }

                    @Override
                    public void callbackError(String error) {
                        // Transport errors reach the caller as onError with code 10001 and the raw
                        // message.
                        callback.onError(10001, error);
                    }
                }));
    }

    private void handleResult(Context context, UserType userType, JSONObject result, ResultCallback<Map<String, String>> callback) {
        LogHelper.i(TAG, "bind result type=" + userType + " result=" + result);
        if (result == null) {
            callback.onError(10001, "empty answer");
            return;
        }
        String msg = result.optString("msg");
        // optInt gives 0 when "result" is missing or not a number, so such an answer counts as a
        // failure.
        if (result.optInt("result") != 1) {
            callback.onFailure(0, msg);
            return;
        }
        Map<String, String> info = new HashMap<>();
        JSONObject data = result.optJSONObject("data");
        // The bind state is cached before the callback runs, so the callback already sees the
        // updated cache. Without data, nothing is cached and info holds only "msg".
        if (data != null) {
            AccountCacheManager.getInstance().saveBindInfo(context, userType, data);
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // optString turns nested values into their JSON text, so every value in the map is
                // a string.
                info.put(key, data.optString(key));
            }
        }
        // "msg" is written last, so it overrides a data key of the same name.
        info.put("msg", msg);
        callback.onSuccess(1, info);
    }

    /**
     * Returns null for any type not listed, and that null is what makes bindPlatform refuse the
     * type.
     */
    private static String bindPath(UserType userType) {
        switch (userType) {
            case GOOGLE_TYPE:
                return ServerUrls.GOOGLE_BIND_PATH;
            case FACEBOOK_TYPE:
                return ServerUrls.FACEBOOK_BIND_PATH;
            case TWITTER_TYPE:
                return ServerUrls.TWITTER_BIND_PATH;
            case LINE_TYPE:
                return ServerUrls.LINE_BIND_PATH;
            case NAVER_TYPE:
                return ServerUrls.NAVER_BIND_PATH;
            case HUAWEI_TYPE:
                return ServerUrls.HW_BIND_PATH;
            default:
                return null;
        }
    }

    /**
     * Mirrors bindPath with the unbind paths; a null result makes unbindPlatform refuse the type.
     */
    private static String unbindPath(UserType userType) {
        switch (userType) {
            case GOOGLE_TYPE:
                return ServerUrls.GOOGLE_UNBIND_PATH;
            case FACEBOOK_TYPE:
                return ServerUrls.FACEBOOK_UNBIND_PATH;
            case TWITTER_TYPE:
                return ServerUrls.TWITTER_UNBIND_PATH;
            case LINE_TYPE:
                return ServerUrls.LINE_UNBIND_PATH;
            case NAVER_TYPE:
                return ServerUrls.NAVER_UNBIND_PATH;
            case HUAWEI_TYPE:
                return ServerUrls.HW_UNBIND_PATH;
            default:
                return null;
        }
    }
}

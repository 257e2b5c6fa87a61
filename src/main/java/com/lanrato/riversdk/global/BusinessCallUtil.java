/*
 * Static helpers that send SDK business requests to the backend. Each one builds a parameter
 * Bundle from the logged-in user, SDK config values and its arguments, wraps it in a
 * RequestEntity, and sends it through the NetworkClient singleton to a URL made of a ServerUrls
 * base plus a path. It then turns the JSON reply into ResultCallback calls. Transport failures
 * reach the caller as onError with code 10001, a reply whose integer "result" is 1 counts as
 * success, and a null reply produces no callback at all. Two requests also carry a sign built by
 * EncryptUtils.sign over concatenated fields ending in the SECRETKEY config value, with the same
 * timeStamp sent alongside it. reportServerCode only wraps its arguments and delegates to
 * reportServerCodeAndRoleInfo.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.NotificationPermissionUtil;
import com.lanrato.riversdk.global.ServerUrls;

import org.json.JSONObject;

public class BusinessCallUtil {
    public final static String TAG = "BusinessCallUtil";

    /**
     * Wraps the three values in a RoleData through its three-argument constructor and delegates,
     * so the request also carries whatever that RoleData holds for level, VIP, diamonds and castle
     * level.
     */
    public static void reportServerCode(final Activity activity,
                                        String serverCode,
                                        String roleId,
                                        String roleName,
                                        final ResultCallback<JSONObject> callback){
        LogHelper.i(TAG, "reportServerCode serverCode=" + serverCode + " roleId=" + roleId + " roleName=" + roleName);

        RoleData roleData = new RoleData(serverCode, roleId, roleName);

        reportServerCodeAndRoleInfo(activity, roleData, callback);
    }

    /**
     * Sends the push token to the events API collect_token path, together with the user's account
     * and id, the PRODUCTID config value as gameId, the sender-id string resource as
     * firebaseProjectId, and the notification-permission flag. No sign is added here, unlike the
     * passport requests. On result 1 the server's msg goes to onSuccess; any other result goes to
     * onError with code 0. Callers can therefore tell a server rejection (0) from a transport
     * failure (10001) only by the code.
     */
    public static void uploadTokenToServer(final Context context,
                                           final String firebaseToken,
                                           final ResultCallback<String> callback) {
        LogHelper.i(TAG, "uploadTokenToServer firebaseToken=" + firebaseToken);
        // 初始化信息
        String productId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");

        //公共参数

        String loginAccount = UserInformation.getInstance().getLoginAccount();//loginAccount
        String uid = UserInformation.getInstance().getUserId();
        // The value comes from the app's string resources, looked up by name at runtime, not from
        // the SDK config map.
        String projectId = ResourceUtils.getString(context, "gcm_defaultSenderId");

        Bundle bundle = new Bundle();
        //其它参数
        bundle.putString("gameId", productId);
        bundle.putString("loginAccount", loginAccount);
        bundle.putString("devicePlate", "android");
        bundle.putString("firebaseToken", firebaseToken);
        bundle.putString("userId", uid);
        bundle.putString("firebaseProjectId", projectId);

        // Checked against the application context and sent as the string "1" or "0", not as a
        // boolean.
        boolean isNotificationEnabled = NotificationPermissionUtil.isNotificationEnabled(context.getApplicationContext());
        //通知权限是否打开
        bundle.putString("isPushSettingOpened", isNotificationEnabled ? "1" : "0");

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = ServerUrls.getEventsApiUrl() + ServerUrls.COLLECT_TOKEN_PATH;

        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                //errorMsg 网络请求错误时返回
                LogHelper.e(TAG, "uploadFirebaseTokenToServer error :" + errorMsg);
                // The fixed code 10001 marks a network-level failure in every request of this
                // class, keeping it apart from the 0 used for server-side rejections.
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "uploadFirebaseTokenToServer callbackSuccess result:" + StringUtils.toJsonString(jsonObject));
                if (jsonObject != null) {
                    int code = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    jsonObject.optJSONObject("data");

                    // Only result 1 is success. A missing or non-numeric "result" reads as 0
                    // through optInt and goes to onError.
                    if(1 == code) {//即data 不做操作
                        callback.onSuccess(1, msg);
                    } else{
                        callback.onError(0, msg);
                    }
                }
            }
        };

        // A plain request with no retry, unlike reportServerCodeAndRoleInfo.
        NetworkClient.getInstance().request(context, apiUrl, requestEntity, netCallback);
    }

    /**
     * Registers the role's entry into a game server with the passport service. roleData must be
     * non-null: the log line tolerates null, but building the bundle dereferences it. On result 1
     * onSuccess receives the reply's data object, which optJSONObject returns as null if it is
     * absent. Otherwise onFailure receives msg with code 0.
     */
    public static void reportServerCodeAndRoleInfo(final Activity activity,
                                              RoleData roleData,
                                              final ResultCallback<JSONObject> callback) {
        LogHelper.d(TAG, "reportServerCodeAndRoleInfo activity=" + activity + " roleData=" + roleData  + " callback=" + callback);
        LogHelper.i(TAG, "reportServerCodeAndRoleInfo roleData=" + ( roleData == null ? "NULL" : roleData.toString() ));

        //公共参数
        String loginAccount = UserInformation.getInstance().getLoginAccount();//loginAccount
        String userId = UserInformation.getInstance().getUserId();//userId
        // The one timeStamp string feeds both the sign source and the bundle, so the two always
        // agree.
        String timeStamp= CommonUtils.currentTimeStamp();//timeStamp
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");//gameCode
        String productId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");//productId
        String secretKey = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");//secretKey

        //计算sign
        String signSrc = loginAccount + userId + gameCode + timeStamp + secretKey;
        // The sign source is a plain concatenation with no separators. For example, account "a",
        // user "7", gameCode "g", timeStamp "100" and key "k" give "a7g100k". A null field adds
        // the text "null", and any change in order or value changes the sign.
        String sign = EncryptUtils.sign(signSrc);

        Bundle bundle = new Bundle();
        //其它参数
        bundle.putString("gameId", productId);
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        // Only the sign is sent; the secret key itself never goes into the bundle.
        bundle.putString("sign", sign);

        // The account and user id are sent here under loginName and uid, not the loginAccount and
        // userId keys used by uploadTokenToServer.
        bundle.putString("gameServerId", roleData.getServerId());
        bundle.putString("loginName", loginAccount);
        bundle.putString("uid", userId);
        bundle.putString("roleId", roleData.getRoleId());
        bundle.putString("roleName", roleData.getRoleName());

        bundle.putString("roleLevel", roleData.getRoleLevel());
        bundle.putString("vipLevel", roleData.getVipLevel());
        bundle.putString("diamonds", roleData.getDiamonds());
        bundle.putString("castleLevel", roleData.getCastleLevel());

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = ServerUrls.getPassportUrl()  + ServerUrls.ADD_SERVER_PATH;

        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                //errorMsg 网络请求错误时返回
                LogHelper.e(TAG, "reportServerCodeAndRoleInfo error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "reportServerCodeAndRoleInfo callbackSuccess result:" + StringUtils.toJsonString(jsonObject));
                if (jsonObject != null) {
                    int code = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");
                    if(1 == code) {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo Enter Server Success!");
                        JSONObject data = jsonObject.optJSONObject("data");
                        callback.onSuccess(1, data);
                    } else {
                        LogHelper.i(TAG, "reportServerCodeAndRoleInfo fail msg = " + msg);
                        // A server rejection here goes to onFailure, whereas uploadTokenToServer,
                        // statisticNotificationClick and requestSDKConfig report it through
                        // onError.
                        callback.onFailure(0, msg);
                    }
                }
            }
        };
        // The only request in this class sent through requestWithRetry, which receives 3 as its
        // extra argument.
        NetworkClient.getInstance().requestWithRetry(activity, apiUrl, requestEntity, 3, netCallback);

    }

    /**
     * 请求服务端游戏校验
     * @param activity 上下文环境
     * @param callback 请求回调
     */
    public static void requestServerGameVerify(final Activity activity, final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "requestServerGameVerify");

        //公共参数
        String timeStamp= CommonUtils.currentTimeStamp();//timeStamp
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");//gameCode
        String productId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");//productId
        String secretKey = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");//secretKey

        //计算sign
        String signSrc = productId + timeStamp + secretKey;
        // The sign source here is productId + timeStamp + secretKey, with no account fields. For
        // example, "p1" + "100" + "k" signs "p1100k".
        String sign = EncryptUtils.sign(signSrc);

        Bundle bundle = new Bundle();
        //其它参数
        bundle.putString("gameId", productId);//productId
        bundle.putString("gameCode", gameCode);
        bundle.putString("timeStamp", timeStamp);
        bundle.putString("sign", sign);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        String apiUrl = ServerUrls.getPassportUrl() + ServerUrls.GAME_VERIFY_PATH;

        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                //errorMsg 网络请求错误时返回
                LogHelper.e(TAG, "requestServerGameVerify error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "requestServerGameVerify callbackSuccess result:" + StringUtils.toJsonString(jsonObject));
                if (jsonObject != null) {
                    int code = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");

                    JSONObject data = jsonObject.optJSONObject("data");
                    // A result other than 1 and a missing data object both lead to onFailure with
                    // the server's msg.
                    if(1 == code && data != null) {
                        //当前校验的版本号
                        data.optString("version");
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }
        };
        // Sent through requestWithOption with the flag true, instead of the plain request used by
        // the events API calls.
        NetworkClient.getInstance().requestWithOption(activity, apiUrl, requestEntity, true, netCallback);
    }

    /**
     *  FCM 消息点击率统计
     */
    public static void statisticNotificationClick(final Context context,
                                                  String sendId,
                                                  final ResultCallback<String> callback) {
        LogHelper.d(TAG, "statisticNotificationClick context=" + context + " sendId="
                + sendId  + " callback=" + callback);

        //公共参数
        String loginAccount = UserInformation.getInstance().getLoginAccount();

        Bundle bundle = new Bundle();
        // This key is upper-case SEND_ID, unlike the camelCase keys used everywhere else in this
        // class.
        bundle.putString("SEND_ID", sendId);
        //其它参数
        bundle.putString("loginAccount", loginAccount);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        // Events base plus game_message/open_times.
        String apiUrl = ServerUrls.getEventsApiUrl() + ServerUrls.OPEN_TIMES_PATH;

        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                //errorMsg 网络请求错误时返回
                LogHelper.e(TAG, "statisticNotificationClick error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "statisticNotificationClick callbackSuccess result:" + StringUtils.toJsonString(jsonObject));
                if (jsonObject != null) {
                    int code = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");

                    jsonObject.optJSONObject("data");
                    // Result 1 passes msg to onSuccess; anything else goes to onError with code 0.
                    if(1 == code) {

                        callback.onSuccess(1, msg);
                    } else{
                        callback.onError(0, msg);
                    }
                }
            }
        };

        NetworkClient.getInstance().request(context, apiUrl, requestEntity, netCallback);
    }

    /**
     * 请求服务器获取渠道SDK相关配置
     */
    @Deprecated
    public static void requestSDKConfig(final Context context,
                                        final ResultCallback<JSONObject> callback) {
        LogHelper.i(TAG, "requestSDKConfig");

        //公共参数

        //上传的参数： gameId
        String productId = SdkInformation.getInstance().getConfigDataMap()
                .getStringData("PRODUCTID");

        Bundle bundle = new Bundle();
        bundle.putString("gameId", productId);

        RequestEntity requestEntity = RequestEntity.obtain(bundle);
        // The path "sdkInit" is a literal appended to the events API base, not a ServerUrls
        // constant.
        String apiUrl = ServerUrls.getEventsApiUrl() + "sdkInit";

        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                //errorMsg 网络请求错误时返回
                LogHelper.e(TAG, "requestSDKConfig error :" + errorMsg);
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject jsonObject) {
                LogHelper.w(TAG, "requestSDKConfig callbackSuccess result:" + StringUtils.toJsonString(jsonObject));
                if (jsonObject != null) {
                    int code = jsonObject.optInt("result");
                    String msg = jsonObject.optString("msg");

                    JSONObject data = jsonObject.optJSONObject("data");
                    // On result 1 the data object, possibly null, goes to onSuccess; anything else
                    // goes to onError with code 0 and msg.
                    if(1 == code) {
                        callback.onSuccess(1, data);
                    } else{
                        callback.onError(0, msg);
                    }
                }
            }
        };

        NetworkClient.getInstance().request(context, apiUrl, requestEntity, netCallback);
    }
}

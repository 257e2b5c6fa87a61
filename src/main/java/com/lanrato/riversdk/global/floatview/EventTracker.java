/*
 * Builds and sends float-view requests to the SDK server. Each method reads the current device,
 * account and role state from the SdkInformation and UserInformation singletons, packs it into a
 * Bundle and posts it through NetworkClient. fetchSdkParam, clearRedPoint and getShareReward post
 * to the API base URL plus "river_sdk/execute", and their "action" field selects what the server
 * does. reportClick posts to the report base URL instead. A response counts as successful only
 * when its "result" field is 1. fetchSdkParam and getShareReward pass the outcome to a
 * ResultCallback, while reportClick and clearRedPoint only log it.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.global.ServerUrls;

import org.json.JSONObject;

/**
 * <p/>事件上报
 */
public class EventTracker {

    /**
     * Log tag used by every request and callback log line in this class.
     */
    public static final String TAG = EventTracker.class.getSimpleName();


    /**
     * Values sent as the "action" field. Within this class only ACTION_GET_SDK_PARAM,
     * ACTION_CLEAR_RED_POINT and ACTION_FB_SHARE are sent, one by each execute request.
     */
    public static final String ACTION_GET_SDK_PARAM = "get_sdk_param";
    public static final String ACTION_CLEAR_RED_POINT = "clear_red_point";
    public static final String ACTION_FB_SHARE = "fb_share";

    public static final String ACTION_SHOW_WINDOW = "show_window";
    public static final String ACTION_OPEN_WINDOW = "open_window";
    public static final String ACTION_HIDE_WINDOW = "hide_window";
    public static final String ACTION_SUPPORT = "support";
    public static final String ACTION_SERIAL_EXCHANGE = "serial_exchange";
    public static final String ACTION_USER_CENTER = "user_center";
    public static final String ACTION_USER_POLICY = "user_policy";
    public static final String ACTION_BIND_AWARD = "bind_award";
    public static final String ACTION_CUSTOM = "custom";

    /**
     * 请求SDK参数，结果通过回调返回
     */
    @Deprecated
    public static void fetchSdkParam(Context context, final ResultCallback<JSONObject> callback) {

        // The "PRODUCTID" config entry is sent as "game_id" and identifies the game to the server.
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();

        Bundle extraParams = new Bundle();
        extraParams.putString("game_id", gameId);

        JSONObject paramsJson = new JSONObject();
        // With org.json, put with a null value removes the key rather than storing null, so an
        // unknown device ID, account or role ID simply drops out of "params".
        try {
            paramsJson.put("device", SdkInformation.getInstance().getDeviceId());
            paramsJson.put("user", UserInformation.getInstance().getLoginAccount());
            paramsJson.put("role_id", UserInformation.getInstance().getRoleId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The JSON object is flattened to a string because every Bundle entry here is a string, so
        // the server receives "params" as JSON text.
        extraParams.putString("params", paramsJson.toString());
        extraParams.putString("action", ACTION_GET_SDK_PARAM);
        extraParams.putString("roleId", roleId);
        extraParams.putString("roleLevel", roleLevel);
        extraParams.putString("serverId", serverId);
        extraParams.putString("roleName", roleName);

        String url = ServerUrls.getApiBaseUrl() + "river_sdk/execute";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] callbackError! msg = " + msg);
                // Transport failures always report the fixed code 10001 through onError, which
                // keeps them apart from server-side refusals passed to onFailure with the server's
                // own code.
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "getFunctionList[url = " + ACTION_GET_SDK_PARAM + "] result = " + StringUtils.toLogString(result));
                // A null body triggers no callback method, so the caller hears nothing about this
                // request.
                if(result != null) {
                    // optInt returns 0 for a missing or non-numeric field, so a reply without
                    // "result" takes the failure branch, with code 0 unless the server sent one.
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    int code = result.optInt("code");
                    if(resultCode == 1) {
                        LogHelper.i(TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] callbackSuccess!");
                        // Success always passes code 1 and the "data" object, which is null if the
                        // reply lacks a "data" object.
                        callback.onSuccess(1, result.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getFunctionList[action = " + ACTION_GET_SDK_PARAM + "] fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                }
            }
        };
        RequestEntity requestEntity = RequestEntity.obtain(extraParams);
        // The application context is passed rather than the caller's context.
        NetworkClient.getInstance().request(context.getApplicationContext(), url, requestEntity, netCallback);
    }

    /**
     * Returns the same "params" JSON and role fields that fetchSdkParam sends, but without
     * "game_id" or "action", which the caller must add before sending.
     */
    public static Bundle getDefaultParams() {
        String roleId = UserInformation.getInstance().getRoleId();
        String serverId = UserInformation.getInstance().getServerId();
        String roleLevel = UserInformation.getInstance().getRoleLevel();
        String roleName = UserInformation.getInstance().getRoleName();

        Bundle extraParams = new Bundle();

        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("device", SdkInformation.getInstance().getDeviceId());
            paramsJson.put("user", UserInformation.getInstance().getLoginAccount());
            paramsJson.put("role_id", UserInformation.getInstance().getRoleId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        extraParams.putString("params", paramsJson.toString());
        extraParams.putString("roleId", roleId);
        extraParams.putString("roleLevel", roleLevel);
        extraParams.putString("serverId", serverId);
        extraParams.putString("roleName", roleName);

        return extraParams;
    }

    /**
     * Fire-and-forget click report. Nothing is returned to the caller, and both failure and
     * success are only logged. Note the order: functionType is sent as "e1" and functionName as
     * "e2", the reverse of the argument order.
     */
    public static void reportClick(final Context context, final String ext, final String functionName, final String functionType) {

        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");

        Bundle extraParams = new Bundle();

        extraParams.putString("gid", gameId);
        extraParams.putString("la", UserInformation.getInstance().getLoginAccount());
        // "id" is always the fixed string "1" for these click reports.
        extraParams.putString("id", "1");
        extraParams.putString("ext", ext);
        extraParams.putString("e1", functionType);
        extraParams.putString("e2", functionName);

        // url is never reassigned after this line, so the anonymous callback below can capture it
        // for its log lines.
        String url = ServerUrls.getReportBaseUrl() + "ps.gif";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "reportClick[url = " + url + "] callbackError! msg = " + msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "reportClick[url = " + url + "] result = " + StringUtils.toLogString(result));
                if(result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    int code = result.optInt("code");
                    if(resultCode == 1) {
                        LogHelper.i(TAG, "reportClick[url = " + url + "] callbackSuccess!");
                    } else {
                        LogHelper.i(TAG, "reportClick[url = " + url + "] fail! msg = " + msg);
                    }
                }
            }
        };
        RequestEntity requestEntity = RequestEntity.obtain(extraParams);
        NetworkClient.getInstance().request(context.getApplicationContext(), url, requestEntity, netCallback);
    }

    /**
     * Asks the server to clear the red-point badge of the entry identified by configId. Only the
     * game, device and account are sent with it, and no role fields.
     */
    public static void clearRedPoint(Activity activity, final String configId) {

        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");

        Bundle extraParams = new Bundle();
        extraParams.putString("game_id", gameId);

        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("device", SdkInformation.getInstance().getDeviceId());
            paramsJson.put("user", UserInformation.getInstance().getLoginAccount());
            paramsJson.put("config_id", configId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        extraParams.putString("params", paramsJson.toString());
        extraParams.putString("action", ACTION_CLEAR_RED_POINT);

        String url = ServerUrls.getApiBaseUrl() + "river_sdk/execute";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] callbackError! msg = " + msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] result = " + StringUtils.toLogString(result));
                if(result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    int code = result.optInt("code");
                    if(resultCode == 1) {
                        LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] callbackSuccess!");
                    } else {
                        LogHelper.i(TAG, "setUnreadState[configId = " + configId + "] fail! msg = " + msg + " code = " + code);
                    }
                }
            }
        };
        RequestEntity requestEntity = RequestEntity.obtain(extraParams);
        // Unlike the other requests, this one passes the activity itself to NetworkClient, not its
        // application context.
        NetworkClient.getInstance().request(activity, url, requestEntity, netCallback);
    }

    /**
     * 领取fb分享奖励
     */
    public static void getShareReward(Context context, RoleData roleData, final ResultCallback<JSONObject> callback) {

        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");

        Bundle extraParams = new Bundle();
        extraParams.putString("game_id", gameId);

        JSONObject paramsJson = new JSONObject();
        try {
            paramsJson.put("device", SdkInformation.getInstance().getDeviceId());
            paramsJson.put("user", UserInformation.getInstance().getLoginAccount());
            // When roleData is null, each role key is still sent with an empty string, so the
            // params always carry role_name, role_id, role_level and sid.
            paramsJson.put("role_name", roleData == null ? "" : roleData.getRoleName());
            paramsJson.put("role_id", roleData == null ? "" : roleData.getRoleId());
            paramsJson.put("role_level", roleData == null ? "" : roleData.getRoleLevel());
            paramsJson.put("sid", roleData == null ? "" : roleData.getServerId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        extraParams.putString("params", paramsJson.toString());
        extraParams.putString("action", ACTION_FB_SHARE);

        String url = ServerUrls.getApiBaseUrl() + "river_sdk/execute";
        NetCallback<JSONObject> netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String msg) {
                LogHelper.e(TAG, "getShareReward callbackError! msg = " + msg);
                callback.onError(10001, msg);
            }

            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.i(TAG, "doRequest[url = " + ACTION_GET_SDK_PARAM + "] result = " + StringUtils.toLogString(result));
                if(result != null) {
                    int resultCode = result.optInt("result");
                    String msg = result.optString("msg");
                    int code = result.optInt("code");
                    if(resultCode == 1) {
                        LogHelper.i(TAG, "getShareReward callbackSuccess!");
                        // Success passes code 1 and the reply's "data" object. A non-1 "result"
                        // goes to onFailure with the server's "code", which is 0 if absent.
                        callback.onSuccess(1, result.optJSONObject("data"));
                    } else {
                        LogHelper.i(TAG, "getShareReward fail! msg = " + msg);
                        callback.onFailure(code, msg);
                    }
                }
            }
        };
        RequestEntity requestEntity = RequestEntity.obtain(extraParams);
        NetworkClient.getInstance().request(context.getApplicationContext(), url, requestEntity, netCallback);
    }
}

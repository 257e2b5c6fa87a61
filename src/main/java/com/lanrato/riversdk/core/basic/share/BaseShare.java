package com.lanrato.riversdk.core.basic.share;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.RequestCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.share.BaseSocialShare.ResultCallback;
import com.lanrato.riversdk.core.social.SocialCallback;

import org.json.JSONObject;

import java.util.Map;

/**
 * Base of the shares with award: signs the requests to the social app server and reads that
 * server's clock, so that all requests of one share carry a timestamp in server time. The server's
 * "common/time" answers {"result":1,"data":{"time":seconds}}; any other answer carries a "msg".
 */
public class BaseShare {
    public static final String TAG = "BaseShare";

    /**
     * MD5 over the params sorted by key as "k=v" joined by "&", followed by the secret key.
     */
    protected String getSign(Map<String, String> params, String secretKey) {
        return EncryptUtils.sign(SignUtils.buildSignContent(params, secretKey));
    }

    /**
     * Asks url for the server time in seconds, sending the bundle's params signed with secretKey.
     * A failed request reports 10001 through onError, a refused one 0 through onFailure.
     */
    protected void requestServerTimestamp(final Context context, String url, String secretKey,
                                          Bundle requestBundle, final RequestCallback<Long> callback) {
        Map<String, String> params = RequestEntity.obtain(requestBundle);
        // Computed before "sign" is put, so the signature covers every other param but not itself.
        params.put("sign", getSign(params, secretKey));
        NetworkClient.getInstance().sendRequest(context, url, params, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result == null ? null : result.optJSONObject("data");
                // has("time") is needed because optLong gives 0 for a missing key, which would
                // pass as a server time of 0.
                if (data != null && result.optInt("result") == 1 && data.has("time")) {
                    callback.onSuccess(1, data.optLong("time"));
                } else {
                    // A null answer and an answer without "msg" both report "server error!".
                    callback.onFailure(0, result == null ? "server error!" : result.optString("msg", "server error!"));
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "requestServerTimestamp error: " + error);
                callback.onError(10001, ResourceUtils.getString(context, "r1_network_error"));
            }
        });
    }

    /**
     * Posts the bundle's params to url with "timestamp" in server time (local seconds plus the
     * bundle's "difference") and "sign" over them.
     */
    protected void postSigned(Context context, String url, Bundle requestBundle, String secretKey,
                              NetCallback<JSONObject> callback) {
        Map<String, String> params = RequestEntity.obtain(requestBundle);
        // Whole seconds, the unit of the server clock and of the stored difference.
        long now = System.currentTimeMillis() / 1000;
        // A bundle without "difference" gives 0, so local time is sent. With a difference of 30, a
        // post at local 5100 sends 5130.
        params.put("timestamp", String.valueOf(now + requestBundle.getLong("difference")));
        // Put after the timestamp so the signature covers it.
        params.put("sign", getSign(params, secretKey));
        NetworkClient.getInstance().sendRequest(context, url, params, true, callback);
    }

    /**
     * The tag that finishShare logs under; a share returns its own TAG.
     */
    protected String logTag() {
        // Subclasses override this so finishShare logs under their own tag.
        return TAG;
    }

    /**
     * Logs the share's result and hands it to the callback, if there is one.
     */
    protected void finishShare(int code, String msg, ResultCallback callback) {
        LogHelper.i(logTag(), "share finished code=" + code + " msg=" + msg);
        if (callback != null) {
            callback.onFinished(code, msg);
        }
    }

    /**
     * Reads the server time from appHost + "common/time", keeps its offset from local time in
     * seconds as the bundle's "difference" and then runs next; an error or a refusal finishes the
     * share with its code and message.
     */
    protected void requestTimeDifference(Context context, String appHost, String secretKey,
                                         final Bundle requestBundle, final ResultCallback callback,
                                         final Runnable next) {
        // A network error arrives as 10001 and a refusal as 0. Both end the share, and next never
        // runs.
        requestServerTimestamp(context, appHost + "common/time", secretKey, requestBundle, new RequestCallback<Long>() {
            @Override
            public void onSuccess(int statusCode, Long serverTime) {
                // Negative when the local clock is ahead. A server time of 5030 against a local
                // 5000 stores 30.
                requestBundle.putLong("difference", serverTime - System.currentTimeMillis() / 1000);
                next.run();
            }

            @Override
            public void onError(int statusCode, String msg) {
                finishShare(statusCode, msg, callback);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                finishShare(statusCode, msg, callback);
            }
        });
    }

    /**
     * Asks url for the award and finishes the share: 1 when the answer's "result" is 1, else 0,
     * with the answer's "msg"; 0 "server error!" without an answer; 10001 on a network error.
     */
    protected void requestAward(final Context context, String url, Bundle requestBundle, String secretKey,
                                final ResultCallback callback) {
        postSigned(context, url, requestBundle, secretKey, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                if (result == null) {
                    finishShare(0, "server error!", callback);
                } else {
                    // Any result other than 1 is reported as 0. A missing "msg" gives an empty
                    // message.
                    finishShare(result.optInt("result") == 1 ? 1 : 0, result.optString("msg"), callback);
                }
            }

            @Override
            public void callbackError(String error) {
                // The same 10001 as a failed time request, so the game sees one network code.
                finishShare(10001, ResourceUtils.getString(context, "r1_network_error"), callback);
            }
        });
    }

    /**
     * The platform share's callback: a failure or an error finishes the share with 0 and the
     * platform's message, a cancel with -1 "user cancel!"; the share says what follows success.
     */
    protected abstract class AwardShareCallback implements SocialCallback<Bundle> {
        private final ResultCallback callback;

        protected AwardShareCallback(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onFailure(int errorCode, String errorMessage) {
            // errorCode is dropped, so every platform failure reaches the game as 0.
            finishShare(0, errorMessage, callback);
        }

        @Override
        public void onError(int errorCode, String errorMessage, Map<String, Object> extras) {
            // Routed through onFailure, so a subclass override covers both. extras are dropped.
            onFailure(errorCode, errorMessage);
        }

        @Override
        public void onCancel() {
            // -1 keeps a cancel apart from 0 failure, 1 success and 10001 network error.
            finishShare(-1, "user cancel!", callback);
        }
    }
}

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
        params.put("sign", getSign(params, secretKey));
        NetworkClient.getInstance().sendRequest(context, url, params, true, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result == null ? null : result.optJSONObject("data");
                if (data != null && result.optInt("result") == 1 && data.has("time")) {
                    callback.onSuccess(1, data.optLong("time"));
                } else {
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
        long now = System.currentTimeMillis() / 1000;
        params.put("timestamp", String.valueOf(now + requestBundle.getLong("difference")));
        params.put("sign", getSign(params, secretKey));
        NetworkClient.getInstance().sendRequest(context, url, params, true, callback);
    }
}

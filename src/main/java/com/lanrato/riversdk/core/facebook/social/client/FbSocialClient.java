package com.lanrato.riversdk.core.facebook.social.client;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.encrypt.SignUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.NetworkClient;

import org.json.JSONObject;

import java.util.Map;

/**
 * Reports a sent Facebook invite to the Facebook social app server: the invite's request id, the
 * invited ids (comma separated) and the caller's data go to "ingame/fb_invite" on the host given
 * under FBSOCIAL_APP_HOST, signed with SECRETKEY. An answer with result 1 is passed on whole;
 * any other is a failure with the server's msg, a failed request is 10001.
 */
public class FbSocialClient {
    public static final String TAG = "FbSocialClient";

    private final String appHost;
    private final String secretKey;

    public FbSocialClient(Bundle extraBundle) {
        this.appHost = extraBundle.getString("FBSOCIAL_APP_HOST");
        this.secretKey = extraBundle.getString("SECRETKEY");
    }

    public void sendRequest(final Context context, String requestId, String to, Bundle data,
                            final ResultCallback<JSONObject> rcb) {
        Map<String, String> params = RequestEntity.obtain(data);
        params.put("requestId", requestId);
        params.put("to", to);
        // Unix seconds: 1700000000123 ms becomes "1700000000".
        params.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        // Signed last, once requestId, to and timestamp are in the map, so all of them are
        // covered; "sign" is not part of its own content.
        params.put("sign", EncryptUtils.sign(SignUtils.buildSignContent(params, secretKey)));
        LogHelper.i(TAG, "sendRequest requestId=" + requestId + " to=" + to);
        // appHost must end with "/" for the path to join.
        NetworkClient.getInstance().sendRequest(context, appHost + "ingame/fb_invite", params, true,
                new NetCallback<JSONObject>() {
                    @Override
                    public void callbackSuccess(JSONObject result) {
                        // With no callback, the answer is dropped.
                        if (rcb == null) {
                            return;
                        }
                        // Only a result of exactly 1 succeeds; a missing result reads 0 and fails.
                        if (result != null && result.optInt("result") == 1) {
                            rcb.onSuccess(1, result);
                        } else {
                            // A null answer gets a fixed text; otherwise the server's msg, or ""
                            // when it has none.
                            rcb.onFailure(0, result == null ? "server error!" : result.optString("msg"));
                        }
                    }

                    @Override
                    public void callbackError(String error) {
                        if (rcb != null) {
                            // The network error text replaces the error string, which is not
                            // passed on.
                            rcb.onError(10001, ResourceUtils.getString(context, "r1_network_error"));
                        }
                    }
                });
    }
}

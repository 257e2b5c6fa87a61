package com.lanrato.riversdk.core.webveiew.utils;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.LogRequestUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetworkClient;

import org.json.JSONObject;

/**
 * Posts the SDK's common parameters (game, device, user, language) to a data URL of the web and
 * dialog features and hands back the "data" object of a result-1 answer.
 */
public class WebViewRequestUtils {
    public static final String TAG = "WebViewRequestUtils";

    /**
     * Success gets the answer's "data" object (empty when absent); a result other than 1 is a
     * failure with the server's code and msg; a network error is an error with code 10001.
     */
    public static void request(Context context, final String url, final ResultCallback<JSONObject> callback) {
        // The common bundle plus the user's id and app language; the same keys go with every data
        // url.
        Bundle bundle = LogRequestUtils.buildCommonBundle();
        bundle.putString("userId", UserInformation.getInstance().getUserId());
        bundle.putString("language", UserInformation.getInstance().getAppLanguage());
        LogHelper.d(TAG, "request url=" + url);
        NetworkClient.getInstance().request(context, url, RequestEntity.obtain(bundle), new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // A missing answer is reported like a network error, code 10001, not as a server
                // failure.
                if (result == null) {
                    callback.onError(10001, "empty response");
                    return;
                }
                // optInt gives 0 when "result" is absent or not a number, so such an answer is a
                // failure with code 0.
                int code = result.optInt("result");
                String msg = result.optString("msg");
                if (code == 1) {
                    JSONObject data = result.optJSONObject("data");
                    // The success code is always 1.
                    callback.onSuccess(1, data != null ? data : new JSONObject());
                } else {
                    LogHelper.w(TAG, "request " + url + " failed result=" + code + " msg=" + msg);
                    callback.onFailure(code, msg);
                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "request " + url + " error=" + error);
                callback.onError(10001, error);
            }
        });
    }
}

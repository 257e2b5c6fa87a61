/*
 * Sends a POST with the message's URL and params, and hands the response to DefaultOkCallback for
 * dialog handling and JSON parsing.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;

import app.net.client.HttpClientHolder;

/**
 * Post请求
 */

public class PostRequest extends AsyncRequest {

    private final static String TAG = "AsyncPostRequest";
    public PostRequest(HttpClientHolder proxy) {
        super(proxy);
    }

    @Override
    public void execute(NetRequestMessage message) {
        LogHelper.d(TAG, "request message=" + message);

        if(!isValidMessage(message)) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            callbackFailure(message, "invalid netMessage");
            return;
        }

        // Same flow as GetRequest, differing only in the HTTP method taken from the proxy.
        proxy.post()
                .url(message.getUrl())
                .tag(message.getUrl())
                .params(message.getParams())
                .callback(new DefaultOkCallback(TAG, message));
    }
}

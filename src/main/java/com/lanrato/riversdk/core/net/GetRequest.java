/*
 * Sends a GET with the message's URL and params, and hands the response to DefaultOkCallback,
 * which manages the dialog and parses the JSON.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;

import app.net.client.HttpClientHolder;

/**
 * Get请求
 */
public class GetRequest extends AsyncRequest {

    private final static String TAG = "AsyncGetRequest";
    public GetRequest(HttpClientHolder proxy) {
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

        // The URL is used both as the client's request tag and, inside DefaultOkCallback, as the
        // progress-dialog key.
        proxy.get()
                .url(message.getUrl())
                .tag(message.getUrl())
                .params(message.getParams())
                .callback(new DefaultOkCallback(TAG, message));
    }
}

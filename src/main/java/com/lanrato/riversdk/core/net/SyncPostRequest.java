/*
 * Sends a POST synchronously through the HttpClientHolder given to BaseRequest and wraps the
 * outcome in a NetResult, using the URL both as target and as request tag. Invalid messages and
 * IOExceptions do not throw; they come back as a NetResult built from an error message.
 */
package com.lanrato.riversdk.core.net;

import app.net.client.HttpClientHolder;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.NetResult;

import java.io.IOException;

import okhttp3.Response;

public class SyncPostRequest extends SyncRequest {
    private static String TAG = "SyncPostRequest";

    public SyncPostRequest(HttpClientHolder callBackProxy) {
        super(callBackProxy);
    }

    @Override
    public NetResult request(NetRequestMessage netMessage) {
        LogHelper.d("SyncPostRequest", "request message=" + netMessage);
        if (!isValidMessage(netMessage)) {
            LogHelper.e(TAG, "invalid netMessage!!!!!");
            return new NetResult("invalid message");
        }
        try {
            // Same chain as the GET request but from a POST builder; execute blocks the calling
            // thread until the response arrives.
            Response response = proxy.post().url(netMessage.getUrl())
                        .tag(netMessage.getUrl())
                        .params(netMessage.getParams())
                        .execute();
            return new NetResult(response);
        } catch (IOException e) {
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            return new NetResult(e.getMessage());
        }
    }
}

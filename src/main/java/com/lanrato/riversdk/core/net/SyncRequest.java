/*
 * Base for request types that run a NetRequestMessage on the calling thread and return its
 * NetResult directly, built on the HttpClientHolder passed to BaseRequest.
 */
package com.lanrato.riversdk.core.net;

import app.net.client.HttpClientHolder;

import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.net.NetResult;
import com.lanrato.riversdk.core.net.BaseRequest;

public abstract class SyncRequest extends BaseRequest {
    public SyncRequest(HttpClientHolder callBackProxy) {
        super(callBackProxy);
    }

    public abstract NetResult request(NetRequestMessage netMessage);
}

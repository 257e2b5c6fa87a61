/*
 * Defines the shared shape of non-blocking requests, where each subclass starts its request from
 * execute, and adds a failure helper that reports a plain text error to the message's callback.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.core.net.NetRequestMessage;

import app.net.client.HttpClientHolder;

/**
 * 请求基类
 */
public abstract class AsyncRequest extends com.lanrato.riversdk.core.net.BaseRequest {
    public AsyncRequest(HttpClientHolder proxy) {
        super(proxy);
    }

    /**
     * Subclasses check the message with isValidMessage first and report a rejected message through
     * callbackFailure before sending anything.
     */
    public abstract void execute(NetRequestMessage message);

    /**
     * Overload taking a String: always calls callbackError, even for ExceptionNetCallback.
     */
    protected void callbackFailure(NetRequestMessage message, String msg) {
        if(null != message && null != message.getCallback()) {
            message.getCallback().callbackError(msg);
        }
    }
}

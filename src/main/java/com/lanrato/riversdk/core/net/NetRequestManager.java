/*
 * Sends network requests through one shared client and limits how many queued asynchronous
 * requests are handed out per pass. The singleton builds a single HttpClientHolder, with cookies,
 * DnsChain, encrypt/decrypt interceptors and a request-record interceptor, and passes it to
 * RequestFactory for both sync and async requests. enqueue wraps the caller's callback in a
 * ProxyNetCallback, puts the message into pendingQueue or waitingQueue depending on runningCount,
 * then schedules dispatchNext on ExecutorUtils to move waiting messages into pending and dispatch
 * them. When a request finishes, the proxy either requeues the message for a retry or forwards the
 * result to the real callback, recycles the message, and schedules another dispatch pass.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.crypto.interceptor.DecryptInterceptor;
import com.lanrato.riversdk.core.net.crypto.interceptor.EncryptInterceptor;
import com.lanrato.riversdk.core.net.DefaultNetDecryptService;
import com.lanrato.riversdk.core.net.DefaultNetEncryptService;
import com.lanrato.riversdk.core.net.DnsChain;
import com.lanrato.riversdk.core.net.RequestRecordInterceptor;
import com.lanrato.riversdk.core.net.RequestFactory;
import com.lanrato.riversdk.core.net.BaseRequest;
import com.lanrato.riversdk.core.net.SyncRequest;

import app.net.client.HttpClientHolder;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.OkHttpClient;

/**
 * Net request manager.
 */
public class NetRequestManager {

    /**
     * Caps how many messages enqueue, requeue and dispatchNext place in pendingQueue before
     * further ones go to waitingQueue.
     */
    private static final String TAG = "NetRequestManager";
    // 最大同时运行的请求数
    private static final int MAX_CONCURRENT = 5;

    /**
     * Incremented whenever a message enters pendingQueue and decremented when dispatchNext polls
     * it out. It therefore counts messages sitting in pending, not requests still on the network.
     */
    private final AtomicInteger runningCount = new AtomicInteger(0);
    private final NetRequestMessageQueue pendingQueue = new NetRequestMessageQueue();
    private final NetRequestMessageQueue waitingQueue = new NetRequestMessageQueue();
    private final HttpClientHolder client;
    private static volatile NetRequestManager instance;

    private NetRequestManager() {
        // Built once per manager, so every request shares the same cookie store, DNS chain and
        // interceptors.
        client = createHttpClient();
    }

    // 构建网络请求工具
    private HttpClientHolder createHttpClient() {
        HttpClientHolder.Builder builder = new HttpClientHolder.Builder();
        builder.setCookie(true);
        builder.setDns(new DnsChain());
        builder.addOkHttpInterceptor(new EncryptInterceptor(new DefaultNetEncryptService()), new DecryptInterceptor(new DefaultNetDecryptService()));
        builder.addOkHttpNetInterceptor(new RequestRecordInterceptor());

        return builder.build();
    }

    public OkHttpClient getOkHttpClient(){
        return client.getClient();
    }

    /**
     * The field is volatile, so a thread that skips the lock and sees a non-null instance also
     * sees it fully constructed; the second null check stops two threads that both passed the
     * first check from building two managers.
     */
    public static NetRequestManager getInstance() {
        if (instance == null) {
            synchronized (NetRequestManager.class) {
                if (instance == null) {
                    instance = new NetRequestManager();
                }
            }
        }
        return instance;
    }


    /**
     *  dispatch async request.
     */
    private void dispatch(NetRequestMessage message) {
        // The callback here is already the ProxyNetCallback installed by enqueue. A failure to
        // create the request therefore goes through the retry logic: a message with maxRetryTimes
        // 2 is requeued twice before its real callback gets "UNKNOWN ERROR".
        AsyncRequest asyncRequest = RequestFactory.create(client, message);
        if (asyncRequest != null) {
            asyncRequest.execute(message);
        } else {
            LogHelper.e(TAG, "can't create async request!!! unknown error!!");
            NetCallback callback = message.getCallback();
            if (callback != null) {
                callback.callbackError("UNKNOWN ERROR");
            }
        }
    }

    /**
     *  Process of enqueues asynchronous requests
     */
    public void enqueue(NetRequestMessage message) {
        if (message != null) {
            // The real callback must be read before setCallback replaces it, since the proxy is
            // what forwards results to it later.
            NetCallback netCallback = message.getCallback();
            // 保存真实的回调方法
            ProxyNetCallback proxyNetCallback = new ProxyNetCallback(message, netCallback);
            //set call setCallback
            message.setCallback(proxyNetCallback);
            // Example: with runningCount at 5 the message goes to waitingQueue, and the dispatch
            // pass scheduled just below moves it over once pending has drained.
            if (runningCount.get() < MAX_CONCURRENT) {
                runningCount.incrementAndGet();
                pendingQueue.add(message);
            } else {
                waitingQueue.add(message);
            }
            dispatchNext();
        }
    }

    /**
     *  重新加入队列
     */
    private void requeue(NetRequestMessage message) {
        // Same placement as enqueue, but without wrapping the callback again. The message still
        // holds its ProxyNetCallback from the first enqueue, and wrapping it here would make the
        // proxy forward to another proxy.
        if (message != null) {
            if (runningCount.get() < MAX_CONCURRENT) {
                runningCount.incrementAndGet();
                pendingQueue.add(message);
            } else {
                waitingQueue.add(message);
            }
            dispatchNext();
        }
    }


    /**
     *  Process synchronous request
     */
    public NetResult executeSync(NetRequestMessage message) {
        // A synchronous call blocks until the response arrives, so on the main thread it returns
        // an error result instead; on that path the message is not recycled.
        if (ExecutorUtils.getInstance().isMainThread()) {
            return new NetResult("syncRequest must run in work thread!");
        } else {
            SyncRequest syncRequest = RequestFactory.createSync(client, message);
            if (syncRequest != null) {
                // The result is taken before recycle2, because recycling clears the message's
                // fields and returns it to the pool. The caller must not use the message after
                // this call.
                NetResult result = syncRequest.request(message);
                message.recycle2();
                return result;
            } else {
                message.recycle2();
                return new NetResult("UNKNOWN ERROR");
            }
        }
    }

    /**
     *  The delayed requests.
     */
    public void enqueueDelayed(final NetRequestMessage message, long delay) {
        // Defers only the enqueue step; placement into a queue and dispatch happen when the
        // delayed task runs.
        ExecutorUtils.getInstance().executeDelayed(new Runnable() {
            @Override
            public void run() {
                enqueue(message);
            }
        }, delay);
    }

    /**
     *  分发下一条任务, 先将等待队列中的任务添加到执行队列中
     */
    private void dispatchNext() {

        // Each pass runs on ExecutorUtils, so enqueue, requeue and the proxy callbacks return
        // without dispatching inline.
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The waiting queue is drained into pending when pending is empty; otherwise the
                // pending messages are dispatched first and the waiting ones get the next pass.
                if (pendingQueue.isEmpty()) {
                    if (waitingQueue.isEmpty()) {
                        LogHelper.i(TAG, "dispatch the queue is empty!!");
                        return;
                    } else {
                        try {
                            // Example: runningCount 3 with four waiting messages moves two into
                            // pending and brings runningCount to 5; the other two stay waiting for
                            // the next pass.
                            while (runningCount.get() < MAX_CONCURRENT && !waitingQueue.isEmpty()) {
                                runningCount.incrementAndGet();
                                NetRequestMessage message = (NetRequestMessage) waitingQueue.poll();
                                pendingQueue.add(message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                while (!pendingQueue.isEmpty()) {
                    NetRequestMessage netRequestMessage = (NetRequestMessage) pendingQueue.poll();
                    // The count drops as soon as the message is handed to dispatch, before its
                    // request completes.
                    runningCount.decrementAndGet();
                    LogHelper.i(TAG, "dispatch message:" + netRequestMessage.getUrl());
                    dispatch(netRequestMessage);
                }
                // A message that went to the waiting queue while pending was busy gets a pass of its
                // own, rather than waiting for the next request to come.
                if (!waitingQueue.isEmpty()) {
                    dispatchNext();
                }
            }
        });
    }

    /**
     * Extends the callback contract with a channel for exceptions; ProxyNetCallback turns each
     * exception into an error message.
     */
    public interface ExceptionNetCallback<T> extends com.lanrato.riversdk.core.callback.NetCallback<T> {
        void callbackException(Throwable e);
    }

    /**
     * Sits between the request machinery and the caller's callback. It decides on retries,
     * recycles the message once a final result is delivered, and schedules the next dispatch pass.
     */
    private class ProxyNetCallback implements ExceptionNetCallback {

        private static final String TAG = "ProxyNetCallback";
        NetRequestMessage request;
        com.lanrato.riversdk.core.callback.NetCallback callback;

        public ProxyNetCallback(NetRequestMessage netRequestMessage, com.lanrato.riversdk.core.callback.NetCallback realCallback) {

            this.request = netRequestMessage;
            this.callback = realCallback;
        }

        /**
         * Uses the localized timeout string only for a SocketTimeoutException with a context
         * available. Any exception from the resource lookup is swallowed, and the throwable's own
         * message is used instead.
         */
        private String getErrorMessage(Context activity, Throwable throwable) {
            try {
                if (activity != null && throwable instanceof SocketTimeoutException) {
                    return ResourceUtils.getString(activity, "r1_sdk_request_timeout");
                }
            } catch (Exception e) {
            }
            return throwable.getMessage();
        }

        @Override
        public void callbackError(String error) {
            LogHelper.d(TAG, "callbackError retryTimes=" + request.getRetryTimes() + " error:" + error);
            // Example with maxRetryTimes 2: the first two errors increment retryTimes and requeue
            // the same message; the third error reaches the real callback.
            if (request != null && request.canRetry()) {
                request.incrementRetryTimes();
                requeue(request);
            } else {
                if (callback != null)
                    callback.callbackError(error);

                // The message is recycled only after the real callback returns, so the callback
                // can still read it; afterwards obtain may hand it out again.
                if (request != null)
                    request.recycle2();

                //触发下一个请求
                dispatchNext();
            }
        }

        @Override
        public void callbackException(Throwable e) {
            boolean isInterrupt = false;
            if (e instanceof SocketTimeoutException) {
                isInterrupt = true;
            } else if (e instanceof ConnectException) {
                isInterrupt = true;
            }
            // Exceptions feed the same path as errors, so they are retried under the same canRetry
            // rule.
            callbackError(getErrorMessage(request.getContext(), e));
        }

        @Override
        public void callbackSuccess(Object result) {
            LogHelper.d(TAG, "callbackSuccess result:" + StringUtils.toText(result));
            try {
                // A ClassCastException thrown by the real callback is reported to that same
                // callback as an error directly, without retry.
                if (callback != null)
                    callback.callbackSuccess(result);
            } catch (ClassCastException e) {
                e.printStackTrace();
                callback.callbackError(e.toString());
            }
            // The message is recycled and the next pass scheduled whether or not the callback
            // threw a ClassCastException.
            if (request != null)
                request.recycle2();

            //触发下一个请求
            dispatchNext();
        }
    }
}

package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.NetCallback;

import java.util.Map;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * The SDK's entry point for server calls. Every call is a POST through NetRequestManager, so it
 * gets the manager's DNS, cookies and the encryption that NetRequestConfig asks for. Asynchronous
 * calls answer the callback with the server's JSON object; synchronous ones return a NetResult and
 * must not run on the main thread.
 */
public class NetworkClient {

    public static final String TAG = "NetworkClient";

    /**
     * Request method codes as RequestFactory maps them.
     */
    private static final int SYNC_POST = 3;
    /**
     * These codes must match RequestFactory; they choose between the blocking path and the queued
     * path.
     */
    private static final int ASYNC_POST = 4;

    /**
     * volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private static volatile NetworkClient instance;

    private NetworkClient() {
    }

    public static NetworkClient getInstance() {
        if (instance == null) {
            synchronized (NetworkClient.class) {
                if (instance == null) {
                    instance = new NetworkClient();
                }
            }
        }
        return instance;
    }

    /**
     * The OkHttp client that all SDK requests share.
     */
    public OkHttpClient getClient() {
        // A single client owned by NetRequestManager, so its connection pool and settings are
        // shared by every caller.
        return NetRequestManager.getInstance().getOkHttpClient();
    }

    /**
     * Posts without a progress dialog.
     */
    public void request(Context context, String url, Map<String, String> params, NetCallback<JSONObject> callback) {
        // 0 means a failure goes to the callback without being sent again.
        enqueue(context, url, params, false, 0, callback);
    }

    /**
     * Posts, showing a progress dialog over context while it runs when showProgress is set and
     * context is an Activity.
     */
    public void request(Context context, String url, Map<String, String> params, boolean showProgress,
                        NetCallback<JSONObject> callback) {
        enqueue(context, url, params, showProgress, 0, callback);
    }

    /**
     * Same as {@link #request(Context, String, Map, boolean, NetCallback)}.
     */
    public void post(Context context, String url, Map<String, String> params, boolean showProgress,
                     NetCallback<JSONObject> callback) {
        request(context, url, params, showProgress, callback);
    }

    /**
     * Same as {@link #request(Context, String, Map, boolean, NetCallback)}.
     */
    public void sendRequest(Context context, String url, Map<String, String> params, boolean showProgress,
                            NetCallback<JSONObject> callback) {
        request(context, url, params, showProgress, callback);
    }

    /**
     * Same as {@link #request(Context, String, Map, boolean, NetCallback)}.
     */
    public void requestWithOption(Context context, String url, Map<String, String> params, boolean showProgress,
                                  NetCallback<JSONObject> callback) {
        request(context, url, params, showProgress, callback);
    }

    /**
     * Posts without a progress dialog and sends a failed request again up to maxRetryTimes times
     * before the callback hears of the error.
     */
    public void requestWithRetry(Context context, String url, Map<String, String> params, int maxRetryTimes,
                                 NetCallback<JSONObject> callback) {
        // maxRetryTimes counts resends. For example, 2 allows up to 3 attempts in all.
        enqueue(context, url, params, false, maxRetryTimes, callback);
    }

    /**
     * Posts and waits for the answer. Not on the main thread.
     */
    public NetResult request(String url, Map<String, String> params) {
        // Synchronous calls set no context, progress dialog or callback; the answer comes back as
        // the return value.
        NetRequestMessage message = NetRequestMessage.obtain();
        message.setUrl(url);
        message.setRequestMethod(SYNC_POST);
        message.setParams(params);
        LogHelper.d(TAG, "request sync url=" + url);
        // Blocks the calling thread until NetRequestManager returns.
        return NetRequestManager.getInstance().executeSync(message);
    }

    /**
     * Same as {@link #request(String, Map)}.
     */
    public NetResult sendRequest(String url, Map<String, String> params) {
        return request(url, params);
    }

    private void enqueue(Context context, String url, Map<String, String> params, boolean showProgress,
                         int maxRetryTimes, NetCallback<JSONObject> callback) {
        NetRequestMessage message = NetRequestMessage.obtain();
        // setContext is only called with a real context, so a null context never reaches the
        // message.
        if (context != null) {
            message.setContext(context);
        }
        message.setUrl(url);
        message.setRequestMethod(ASYNC_POST);
        message.setParams(params);
        message.setShowProgress(showProgress);
        message.setMaxRetryTimes(maxRetryTimes);
        message.setCallback(callback);
        // The URL is logged as given, query string included.
        LogHelper.d(TAG, "request url=" + url + " showProgress=" + showProgress + " maxRetryTimes=" + maxRetryTimes);
        NetRequestManager.getInstance().enqueue(message);
    }
}

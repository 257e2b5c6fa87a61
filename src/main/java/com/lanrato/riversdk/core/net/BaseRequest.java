/*
 * Shared groundwork for request classes: progress dialogs kept in one static map keyed by tag, a
 * message check, and failure reporting to a message's callback. Showing and dismissing are both
 * queued through ExecutorUtils.runOnMainThread, so the map is read and written inside those queued
 * tasks. DefaultOkCallback ties this together for string responses: it shows the dialog on start,
 * dismisses it on success or failure, turns the body into a JSONObject and hands that or the error
 * to the message's callback. Request subclasses use the URL as the dialog tag, so requests to the
 * same URL share one dialog slot.
 */
package com.lanrato.riversdk.core.net;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.NetRequestManager;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.core.view.SDKProgressDialog;

import java.util.WeakHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.client.HttpClientHolder;
import app.sdk.lib.net.http.client.callback.ParsedCallback;
import app.sdk.lib.net.http.client.parser.StringParser;

/**
 * 请求基类
 */
public abstract class BaseRequest {

    protected HttpClientHolder proxy;
    /**
     * Static, so every request instance shares it; being a WeakHashMap, an entry can also drop out
     * once its key string is no longer strongly referenced elsewhere.
     */
    private static WeakHashMap<String, SDKProgressDialog> progressDialogs = new WeakHashMap();
    public BaseRequest(HttpClientHolder proxy) {
        this.proxy = proxy;
    }

    protected void showProgressDialog(Context context, final String tag) {
        // Dialogs need an Activity, so any other Context quietly shows nothing and leaves the map
        // unchanged.
        if(!(context instanceof Activity)) {
            return;
        }

        final Activity activity = (Activity)context;
        if (!CommonUtils.isValidActivity(activity)) {
            return;
        }

        ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // A second show for the same tag first dismisses and removes the earlier dialog,
                // so at most one dialog per tag stays in the map.
                if(progressDialogs.containsKey(tag)) {
                    CommonUtils.dismissDialog(progressDialogs.remove(tag));
                }

                SDKProgressDialog progressDialog = new SDKProgressDialog(activity);
                progressDialog.showDialog();
                progressDialogs.put(tag, progressDialog);
            }
        });
    }

    /**
     * An empty tag is ignored, and a tag with no stored dialog does nothing, so calling this twice
     * for one request is harmless.
     */
    protected void dismissProgressDialog(final String tag) {
        // Checked on the main thread inside the queued task, after any earlier queued show has
        // stored its dialog.
        if(StringUtils.isNotEmpty(tag)){
            ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(progressDialogs.containsKey(tag)) {
                        CommonUtils.dismissDialog(progressDialogs.remove(tag));
                    }
                }
            });
        }
    }

    /**
     * A null message counts as invalid; otherwise the message's own isValid() decides.
     */
    protected boolean isValidMessage(NetRequestMessage message) {
        return null != message && message.isValid();
    }

    /**
     * ExceptionNetCallback receives the Throwable itself; other callbacks get only getMessage(),
     * which may be null.
     */
    protected void callbackFailure(NetRequestMessage message, Throwable e) {
        // With no message or no callback the failure is dropped without any report.
        if(null != message && null != message.getCallback()) {
            NetCallback netCallback = message.getCallback();
            if(netCallback instanceof NetRequestManager.ExceptionNetCallback) {
                ((NetRequestManager.ExceptionNetCallback)netCallback).callbackException(e);
            } else {
                netCallback.callbackError(e.getMessage());
            }
        }
    }

    /**
     * Default callback: parses the response as JSON and passes it to the message's callback
     */
    public class DefaultOkCallback extends ParsedCallback<String> {
        private static final String TAG = "DefaultOkCallback";
        /**
         * Used only as a label in log lines; the dialog key is message.getUrl(), not this value.
         */
        final String tag;
        final NetRequestMessage message;

        public DefaultOkCallback(String tag, NetRequestMessage message) {
            super(new StringParser());
            this.tag = tag;
            this.message = message;
        }

        @Override
        public void onStart() {
            // The dialog is keyed by URL, so two concurrent requests to the same URL share a slot
            // and the later start replaces the earlier dialog.
            if(null != message && message.shouldShowProgress()) {
                showProgressDialog(message.getContext(), message.getUrl());
            }
        }

        @Override
        public void onFailure(Throwable e) {
            // The dialog is closed before the callback check, so it goes away even when nobody is
            // listening.
            if(null != message && message.shouldShowProgress()) {
                dismissProgressDialog(message.getUrl());
            }

            LogHelper.i(TAG, "<-------------" + tag + " onFailure------------");
            e.printStackTrace();
            LogHelper.exception(TAG, e);
            LogHelper.i(TAG, "url=" + message.getUrl());

            // Without a callback the failure is only logged.
            if(null == message.getCallback()) {
                LogHelper.e(TAG, "callback is null!!!!");
                LogHelper.i(TAG, "-------------" + tag + " onFailure------------>");
                return;
            }

            callbackFailure(message, e);
            LogHelper.i(TAG, "-------------" + tag + " onFailure------------>");
        }

        @Override
        public void onSuccess(int code, String resultStr) {
            if(null != message && message.shouldShowProgress()) {
                dismissProgressDialog(message.getUrl());
            }

            LogHelper.i(TAG, "<-------------" + tag + " onSuccess------------");
            LogHelper.i(TAG, "url=" + message.getUrl());
            LogHelper.i(TAG, "code=" + code);
            // Response bodies for URLs containing "webview_op/pull" are left out of the log; every
            // other body is logged in full.
            if (null != message.getUrl() && !message.getUrl().contains("webview_op/pull")) {
                LogHelper.i(TAG, "resultStr=" + resultStr);
            }

            if(null == message.getCallback()) {
                LogHelper.e(TAG, "callback is null!!!!");
                LogHelper.i(TAG, "-------------" + tag + " onSuccess------------>");
                return;
            }

            // Example: a body of "[]" is not a JSON object, so the constructor throws
            // JSONException, which is sent to onFailure; a ClassCastException thrown inside
            // callbackSuccess takes the same path. onFailure's second dismiss finds no map entry
            // and does nothing.
            try {
                JSONObject obj = new JSONObject(resultStr);
                message.getCallback().callbackSuccess(obj);
                LogHelper.i(TAG, "-------------" + tag + " onSuccess------------>");
            } catch (JSONException e) {
                LogHelper.e(TAG, "return success but parse error!!!!");
                onFailure(e);
            } catch (ClassCastException e) {
                LogHelper.e(TAG, "callback error!!!!");
                onFailure(e);
            }
        }
    }
}

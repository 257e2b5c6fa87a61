/*
 * Uploads one local file, along with the message's params, to the message's URL. execute checks
 * the message and calls upload, which confirms that the file exists and builds a ProgressCallback
 * with a StringParser. That callback shows and dismisses the shared progress dialog, logs
 * progress, parses a successful body as JSON for the message's callback, and sends errors through
 * callbackFailure. The request is built last, with the URL as tag, the name-and-file pair and the
 * params.
 */
package com.lanrato.riversdk.core.net;

import android.util.Pair;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import app.net.client.HttpClientHolder;
import app.sdk.lib.net.http.client.listener.ProgressCallback;
import app.sdk.lib.net.http.client.parser.StringParser;

/**
 * 上传请求
 */

public class UploadRequest extends AsyncRequest {

    private final static String TAG = "UploadRequest";
    public UploadRequest(HttpClientHolder proxy) {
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

        // Exceptions thrown while building the upload are printed and swallowed, without reaching
        // the callback.
        try {
            upload(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void upload (NetRequestMessage message) {
        File file = new File(message.getFilePath());
        // A missing file is reported to callbackError directly, before any dialog is shown or any
        // request is made.
        if (!file.exists()) {
            message.getCallback().callbackError("file does not exist!");
            return;
        }

        // The pair holds the message's file name with the File, and is passed to the client's
        // file() builder step.
        final Pair pair = new Pair<>(message.getFileName(), file);

        ProgressCallback progressCallback = new ProgressCallback<String>(new StringParser()) {
            @Override
            public void onUIProgress(Progress progress) {
                //由于是文件上传,这里回调的是已经上传的字节数和文件总大小
                long progressPercent = progress.getCurrentBytes() * 100L / progress.getTotalBytes();
                LogHelper.i(TAG, "-------------UploadRequest onUIProgress------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.w(TAG, "progress:" + progressPercent + "%");
            }

            @Override
            public void onUIStart() {
                if(null != message && message.shouldShowProgress()) {
                    showProgressDialog(message.getContext(), message.getUrl());
                }
            }

            @Override
            public void onUIFinish() {
                if(null != message && message.shouldShowProgress()) {
                    dismissProgressDialog(message.getUrl());
                }
            }

            @Override
            public void onSuccess(int code, String resultStr) {
                LogHelper.i(TAG, "-------------UploadRequest onSuccess------------");
                LogHelper.i(TAG, "url=" + message.getUrl());
                LogHelper.i(TAG, "code=" + code);
                // Unlike DefaultOkCallback, the full body is logged for every URL.
                LogHelper.i(TAG, "resultStr=" + resultStr);

                if(null == message.getCallback()) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }

                // A body that is not a JSON object, or a ClassCastException thrown by the
                // callback, is passed to onFailure below.
                try {
                    JSONObject obj = new JSONObject(resultStr);
                    message.getCallback().callbackSuccess(obj);
                } catch (JSONException e) {
                    LogHelper.e(TAG, "return success but parse error!!!!");
                    onFailure(e);
                } catch (ClassCastException e) {
                    LogHelper.e(TAG, "callback error!!!!");
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                throwable.printStackTrace();
                LogHelper.exception(TAG, throwable);
                LogHelper.i(TAG, "-------------UploadRequest onFailure------------");
                LogHelper.i(TAG, "url=" + message.getUrl());

                if(null == message.getCallback()) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }

                // An ExceptionNetCallback receives the Throwable; any other callback gets only its
                // message.
                callbackFailure(message, throwable);
            }
        };

        // The dialog key and the client's request tag are both the URL.
        proxy.upload()
                .url(message.getUrl())
                .tag(message.getUrl())
                .file(pair)
                .params(message.getParams())
                .callback(progressCallback);
    }
}

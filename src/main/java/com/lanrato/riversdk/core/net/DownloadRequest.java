/*
 * Downloads a message's URL into a directory and file name taken from the message, reporting
 * progress only to the log. execute checks the message and then calls download, which makes sure
 * the directory exists and registers a DownloadListener with the client. The listener shows and
 * dismisses the shared progress dialog around the transfer, passes the downloaded File to the
 * message's callback on success, and sends errors through callbackFailure.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.NetRequestMessage;
import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;

import app.net.client.HttpClientHolder;
import app.sdk.lib.net.http.client.listener.DownloadListener;

/**
 * 下载请求
 */

public class DownloadRequest extends AsyncRequest {
    private final static String TAG = "DownloadReuqest";

    public DownloadRequest(HttpClientHolder proxy) {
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

        // Any exception thrown while starting the download is printed and swallowed, and the
        // callback is not told.
        try {
            download(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void download(NetRequestMessage message) {
        // A missing path is reported straight to callbackError, without any progress dialog.
        if(StringUtils.isEmpty(message.getFilePath())) {
            message.getCallback().callbackError("file does not exist!");
            return;
        }

        File file = new File(message.getFilePath());
        // The file path is created as a directory; the listener gets that path and the file name
        // as separate arguments.
        if(!file.exists()) {
            file.mkdirs();
        }

        proxy.download(message.getUrl(), new DownloadListener(message.getFilePath(), message.getFileName()) {

            @Override
            public void onUIProgress(Progress progress) {
                //由于是文件下载,这里回调的是已经下载的字节数和文件总大小
                long progressPercent = progress.getCurrentBytes() * 100L / progress.getTotalBytes();
                LogHelper.i(TAG, "-------------DownloadReuqest onUIProgress------------");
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
            public void onSuccess(File response) {
                LogHelper.i(TAG, "-------------DownloadReuqest onSuccess------------");
                LogHelper.i(TAG, "url=" + message.getUrl());

                if(null == message.getCallback()) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }
                try {
                    // Unlike the JSON requests, the callback receives the File itself.
                    message.getCallback().callbackSuccess(response);
                } catch (ClassCastException e) {
                    // A ClassCastException from the callback is rerouted into this listener's own
                    // onFailure.
                    onFailure(e);
                }
            }

            @Override
            public void onFailure(Exception throwable) {
                throwable.printStackTrace();
                LogHelper.exception(TAG, throwable);
                LogHelper.i(TAG, "-------------DownloadReuqest onFailure------------");
                LogHelper.i(TAG, "url=" + message.getUrl());

                if(null == message.getCallback()) {
                    LogHelper.e(TAG, "callback is null!!!!");
                    return;
                }

                callbackFailure(message, throwable);
            }
        });
    }

}

/*
 * Carries one share's state onto an executor thread. It resolves the image Uri to a file path,
 * checks the file, and starts the upload through the manager's Kakao handler, with ShareCallback
 * taking the result.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ImageUtils;
import com.lanrato.riversdk.core.share.BaseSocialShare;

class ShareUploadTask implements Runnable {

    /**
     * Package-visible so ShareCallback can read these fields when the upload answers.
     */
    final KakaoShareManager manager;
    final Activity activity;
    final Uri imageUri;
    final BaseSocialShare.ResultCallback callback;
    final Bundle requestBundle;

    ShareUploadTask(
        final KakaoShareManager paramShare,
        final Activity paramActivity,
        final Uri paramUri,
        final BaseSocialShare.ResultCallback paramResultCallback,
        final Bundle paramBundle
    ){
        this.manager = paramShare;
        this.activity = paramActivity;
        this.imageUri = paramUri;
        this.callback = paramResultCallback;
        this.requestBundle = paramBundle;
    }

    /**
     * Runs on an executor thread. An image that cannot be found or read ends the share as a
     * failure, as a failed upload does.
     */
    @Override
    public void run() {
        // 将图片Uri转换为文件路径后上传
        String imagePath = ImageUtils.getPathFromUri(this.activity, this.imageUri);
        try {
            // checkFile reports a bad path by throwing IllegalArgumentException, whose message
            // becomes the result message with code 0.
            FileUtils.checkFile(imagePath);
        } catch (IllegalArgumentException e) {
            this.manager.finish(0, e.getMessage(), this.callback);
            return;
        }
        // socialHandler is read from the manager when the task runs, so it is whichever handler
        // the last init created.
        this.manager.socialHandler.uploadImage(activity, imagePath, 
                new ShareCallback(this)
        );
    }
}

/*
 * Receives the result of the upload started by ShareUploadTask. It continues or ends the Kakao
 * share through the task's manager, reusing the task's activity, bundle and callback.
 */
package com.lanrato.riversdk.core;

import android.os.Bundle;

import com.lanrato.riversdk.core.social.SocialCallback;

import java.util.Map;

class ShareCallback implements SocialCallback<Bundle> {

    final ShareUploadTask shareUploadTask;

    ShareCallback(final ShareUploadTask task) {
        this.shareUploadTask = task;
    }

    @Override
    public void onSuccess(Bundle bundle) {
        // The uploaded image's RESOURCE_URL is passed to requestContent, where it takes precedence
        // over the server THUMB.
        String imgUrl = bundle.getString("RESOURCE_URL");
        this.shareUploadTask.manager.requestContent(this.shareUploadTask.activity, imgUrl,
                this.shareUploadTask.requestBundle, 
                this.shareUploadTask.callback
        );
    }

    @Override
    public void onCancel() {
        this.shareUploadTask.manager.finish(-1, "user cancel!",
                this.shareUploadTask.callback
        );
    }

    @Override
    public void onError(int reqCode, String errorMsg, Map<String, Object> map) {
        // Errors are folded into onFailure, so the map is dropped and the result code becomes 0.
        onFailure(reqCode, errorMsg);
    }

    @Override
    public void onFailure(int i, String errorMsg) {
        this.shareUploadTask.manager.finish(0, errorMsg,
                this.shareUploadTask.callback
        );
    }
}

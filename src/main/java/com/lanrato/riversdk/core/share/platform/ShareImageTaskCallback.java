/*
 * Handles the upload result for a ShareImageTask. On success it reads "RESOURCE_URL" from the
 * result and starts the Kakao share with it. A failure or cancel reports straight to the task's
 * SDKCallback through the strategy's notify methods.
 */
package com.lanrato.riversdk.core.share.platform;

import android.os.Bundle;

import com.lanrato.riversdk.core.social.SocialCallback;

import java.util.Map;

class ShareImageTaskCallback implements SocialCallback<Bundle> {

    final ShareImageTask task;

    ShareImageTaskCallback(final ShareImageTask task) {
        this.task = task;
    }

    @Override
    public void onError(int code, String errMsg, Map<String, Object> reason) {
        onFailure(code, errMsg);
    }

    @Override
    public void onFailure(int errCode, String errMsg) {
        // Failure reports status 0, not the platform's errCode as the strategies' own callbacks
        // do: for example, onFailure(-3, "x") becomes onResult(0, {msg=x}).
        task.strategy.notifyResult(0, errMsg, task.callback);
    }

    @Override
    public void onCancel() {
        task.strategy.notifyCancel(task.context, task.callback);
    }

    @Override
    public void onSuccess(Bundle result) {
        //分享的资源
        String url = result.getString("RESOURCE_URL");
        // If the key is missing, getString yields null and that null URL is passed on to the
        // share.
        task.strategy.shareWithImageUrl(task.activity, task.title, url, task.callback);
    }
}

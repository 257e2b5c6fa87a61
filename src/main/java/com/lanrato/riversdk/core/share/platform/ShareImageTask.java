/*
 * Carries the inputs of a Kakao image share onto an executor thread. It resolves the URI to a file
 * path, runs FileUtils.checkFile on that path, and uploads the file through the strategy's
 * factory. It hands itself to a ShareImageTaskCallback, which later reads these fields to finish
 * the share or report the result.
 */
package com.lanrato.riversdk.core.share.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;

import com.lanrato.riversdk.common.utils.FileUtils;
import com.lanrato.riversdk.common.utils.ImageUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;

class ShareImageTask implements Runnable {

    final KakaoShareStrategy strategy;
    final Activity activity;
    final Uri imgUri;
    final SDKCallback callback;
    final Context context;
    /**
     * This holds the content text that the upload callback passes to shareWithImageUrl.
     */
    final String title;

    ShareImageTask(final KakaoShareStrategy strategy, final Activity activity,
                                  final Uri imgUri, final SDKCallback callback,
                                  final Context context, final String title) {
        this.strategy = strategy;
        this.activity = activity;
        this.imgUri = imgUri;
        this.callback = callback;
        this.context = context;
        this.title = title;
    }

    @Override
    public void run() {
        String path = ImageUtils.getPath(activity, imgUri);
        FileUtils.checkFile(path);
        // This reads the strategy's protected platformFactory field directly, which is allowed
        // because both classes are in the same package.
        strategy.platformFactory.uploadImage(activity, path, new ShareImageTaskCallback(this));
    }
}

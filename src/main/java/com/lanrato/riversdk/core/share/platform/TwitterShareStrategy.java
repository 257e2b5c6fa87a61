/*
 * Shares to Twitter through a TWITTER PlatformFactory. Each public share first runs initTwitter,
 * which reloads the consumer key and secret from resources together with the debug flag. A link
 * share sends the content as the title with the URL. For an image share, apps targeting API 29 or
 * higher rebuild the image URI on an executor thread as a FileProvider content URI before sharing;
 * lower targets share the given URI directly. Both image paths end in shareImageInternal, which
 * sends the text and the image together. Results map to notifyResult, notifyCancel (-1), or status
 * 1 with the localized success text.
 */
package com.lanrato.riversdk.core.share.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ImageUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.FunctionListApi;
import com.lanrato.riversdk.core.social.SocialCallback;
import com.lanrato.riversdk.core.social.ShareContent;
import com.lanrato.riversdk.core.social.PlatformFactory;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class TwitterShareStrategy extends BaseShareStrategy {

    public TwitterShareStrategy() {
        super();
        // The factory is created once here, while the Twitter config is set on each share call
        // instead.
        platformFactory = new PlatformFactory().create(PlatformInfo.Platform.TWITTER);
    }

    private void initTwitter(Context context) {
        // The two resource names are passed to ResourceUtils.getString as they stand, together
        // with FunctionListApi.isDebugMode().
        PlatformInfo.setTwitterConfig(ResourceUtils.getString(context, "com.twitter.sdk.android.CONSUMER_KEY"),
                ResourceUtils.getString(context, "com.twitter.sdk.android.CONSUMER_SECRET"),
                FunctionListApi.isDebugMode());
    }

    /**
     * 分享图片
     *
     * @param activity 当前活动
     * @param content  分享内容
     * @param imgUri   地址
     * @param callback 结果的回调
     */
    @Override
    public void shareImage(final Activity activity, final String content, final Uri imgUri, final SDKCallback callback) {
        // 初始化数据
        initTwitter(activity);
        // The branch follows the app's targetSdkVersion. For example, a target of 28 shares imgUri
        // directly on the calling thread, while 29 or higher resolves the file on the executor
        // first.
        if (activity.getApplicationInfo().targetSdkVersion >= 29) {
            ExecutorUtils.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    // Resolving the path and checking the file both run off the calling thread.
                    File file = new File(ImageUtils.getPath(activity, imgUri));
                    // If the file does not exist, nothing is shared and the callback is not
                    // invoked.
                    if(file.exists()) {
                        // The file is wrapped in a content URI under the app's FileProvider
                        // authority, which replaces the incoming URI.
                        Uri uri = FileProvider.getUriForFile(activity, ImageUtils.getFileProviderAuthority(activity), file);
                        // On this path shareImageInternal runs on the executor thread, not the
                        // caller's.
                        shareImageInternal(activity, content, uri, callback);
                    }
                }
            });
        } else {
            shareImageInternal(activity, content, imgUri, callback);
        }
    }

    /**
     * 进入分享图片的流程
     * @param activity 当前活动
     * @param content 分享的内容
     * @param imgUri 图片的地址
     * @param callback 结果的回调
     */
    private void shareImageInternal(final Activity activity, final String content, final Uri imgUri, final SDKCallback callback) {
        final Context appContext = activity.getApplicationContext();
        // Unlike the Facebook and Line image shares, both the text and the image reach the
        // factory.
        platformFactory.shareImageWithText(activity, content, imgUri, new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String errMsg, Map<String, Object> reason) {
                // For example, onError(4, "auth", reason) becomes callback.onResult(4,
                // {msg=auth}).
                onFailure(code, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                notifyResult(errCode, errMsg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onSuccess(Bundle result) {
                Map<String, String> map = new HashMap<>();
                map.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                // Status 1 on success carries only the localized message.
                callback.onResult(1, map);
            }
        });
    }

    /**
     * 进入分享链接的流程
     * @param activity 当前活动
     * @param content  分享的内容
     * @param url 链接的地址
     * @param callback 结果的回调
     */
    @Override
    public void shareLink(Activity activity, String content, String url, final SDKCallback callback) {
        //初始化数据
        initTwitter(activity);
        // Twitter reuses the factory's generic share for links, with the content as the title.
        ShareContent shareContent = new ShareContent();
        shareContent.title = content;
        shareContent.contentUrl = url;
        final Context appContext = activity.getApplicationContext() ;
        platformFactory.share(activity, shareContent, new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String errMsg, Map<String, Object> reason) {
                // Errors drop the reason map and are reported with the same code and message as a
                // failure.
                onFailure(code, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                notifyResult(errCode, errMsg, callback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, callback);
            }

            @Override
            public void onSuccess(Bundle result) {
                Map<String, String> map = new HashMap<>();
                // The success text comes from resources through appContext, as it does in the
                // image share.
                map.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                callback.onResult(1, map);
            }
        });
    }
}

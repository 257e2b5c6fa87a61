/*
 * Shares links and images to Line through a LINE PlatformFactory, and each construction also calls
 * PlatformInfo.initLine. A link share sends the content as the title with the URL. An image share
 * passes only the image URI to the factory. Both paths map platform errors and failures to
 * notifyResult with the platform's code and message. A cancel reports -1 with the localized cancel
 * text. A success reports 1 with the localized "r1_social_share_success" text.
 */
package com.lanrato.riversdk.core.share.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.SocialCallback;
import com.lanrato.riversdk.core.social.ShareContent;
import com.lanrato.riversdk.core.social.PlatformFactory;

import java.util.HashMap;
import java.util.Map;

public class LineShareStrategy extends BaseShareStrategy {

    public LineShareStrategy() {
        super();
        platformFactory = new PlatformFactory().create(PlatformInfo.Platform.LINE);
        // initLine runs after the factory is created, on every construction of this strategy.
        PlatformInfo.initLine();
    }

    /**
     * 分享链接;
     * @param activity  当前活动
     * @param content 分享内容
     * @param url     链接地址
     * @param callback 回调
     */
    @Override
    public void shareLink(Activity activity, String content, String url, final SDKCallback callback) {
        final Context appContext = activity.getApplicationContext() ;
        ShareContent shareContent = new ShareContent();
        // The content text travels as title, the same as in the Kakao and Twitter link shares.
        shareContent.title = content;
        shareContent.contentUrl = url;
        platformFactory.share(activity, shareContent, new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String errMsg, Map<String, Object> reason) {
                // For example, onError(7, "net", reason) becomes callback.onResult(7, {msg=net}),
                // and the reason map is dropped.
                onFailure(code, errMsg);
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                notifyResult(errCode, errMsg, callback);
            }

            @Override
            public void onCancel() {
                // The cancel path reports status -1 through the inherited notifyCancel.
                notifyCancel(appContext, callback);
            }

            @Override
            public void onSuccess(Bundle result) {
                Map<String, String> map = new HashMap<>();
                map.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                callback.onResult(1,map);
            }
        });
    }

    /**
     * 分享图片
     * @param activity 当前活动
     * @param content 分享内容
     * @param imgUri 地址
     * @param callback 结果的回调
     */
    @Override
    public void shareImage(Activity activity, String content, final Uri imgUri, final SDKCallback callback) {
        final Context appContext = activity.getApplicationContext() ;
        // The content argument is not passed on; only the URI reaches the factory.
        platformFactory.shareImage(activity, imgUri, new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String errMsg, Map<String, Object> reason) {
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
                // Unlike Facebook, no postId is put in the map on success.
                map.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                callback.onResult(1, map);
            }
        });
    }
}

/*
 * Shares links and images to Facebook through a PlatformFactory built for the FACEBOOK platform in
 * the constructor. Each share wraps the platform's four callback paths in the same way. onError
 * falls through to onFailure, and failures pass the platform's code and message to notifyResult.
 * Cancels report -1 with the localized cancel text. Successes report status 1 with the returned
 * "postId" and the fixed message "success". The inherited base methods forward activity results
 * and destroy events to the factory.
 */
package com.lanrato.riversdk.core.share.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.SocialCallback;
import com.lanrato.riversdk.core.social.ShareContent;
import com.lanrato.riversdk.core.social.PlatformFactory;

import java.util.HashMap;
import java.util.Map;

public class FacebookShareHandler extends BaseShareStrategy {

    public FacebookShareHandler() {
        super();
        // The created factory is stored in the inherited field that the base onActivityResult and
        // onDestroy forward to; those methods do nothing while it is null.
        platformFactory = new PlatformFactory().create(PlatformInfo.Platform.FACEBOOK);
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
        // The cancel path later uses the application context, not the activity, to read the
        // localized cancel string.
        final Context appContext = activity.getApplicationContext() ;
        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = url;
        // The Messenger strategy builds the same content on a factory of the same platform with
        // shareType 2, so this field is the only difference between the two link shares. In both,
        // the content argument is unused.
        shareContent.shareType = 1;
        platformFactory.share(activity, shareContent, new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String errMsg, Map<String, Object> reason) {
                // Errors fold into the failure path and the reason map is dropped: for example,
                // onError(5, "x", reason) ends as callback.onResult(5, {msg=x}).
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
                // Bundle.getString returns null for a missing key, so "postId" can map to null.
                map.put("postId", result.getString("postId"));
                map.put("msg", "success");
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
        // Only the image URI reaches the factory; the content text is not passed on.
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
                map.put("postId", result.getString("postId"));
                map.put("msg", "success");
                callback.onResult(1,map);
            }
        });
    }

    /**
     * Returns the same factory instance the share calls and lifecycle forwarding use.
     */
    public PlatformFactory getPlatformFactory() {
        return platformFactory;
    }
}

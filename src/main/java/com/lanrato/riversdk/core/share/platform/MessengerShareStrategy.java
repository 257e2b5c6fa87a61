/*
 * Shares links through Messenger on a PlatformFactory built for the FACEBOOK platform. Its link
 * content is identical to the Facebook strategy's except that shareType is 2. Errors and failures
 * go to notifyResult with the platform's code and message, and a cancel reports -1. A success
 * reports 1 with the returned "postId" and the fixed message "success". Image sharing only logs a
 * warning and returns without invoking the callback.
 */
package com.lanrato.riversdk.core.share.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.SocialCallback;
import com.lanrato.riversdk.core.social.ShareContent;
import com.lanrato.riversdk.core.social.PlatformFactory;

import java.util.HashMap;
import java.util.Map;

public class MessengerShareStrategy extends BaseShareStrategy {

    public MessengerShareStrategy() {
        super();
        // This uses the FACEBOOK platform rather than a separate one, so lifecycle forwarding
        // reaches a Facebook factory.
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
        final Context appContext = activity.getApplicationContext() ;
        ShareContent shareContent = new ShareContent();
        shareContent.contentUrl = url;
        // shareType 2 is what sets this link share apart from the Facebook strategy's shareType 1
        // on the same platform.
        shareContent.shareType = 2;
        platformFactory.share(activity, shareContent, new SocialCallback<Bundle>() {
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
                // If the result Bundle has no "postId", getString yields null for that entry.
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
        // No result of any kind reaches the callback on this path.
        LogHelper.w("messenger do not support share photo!");
    }
}

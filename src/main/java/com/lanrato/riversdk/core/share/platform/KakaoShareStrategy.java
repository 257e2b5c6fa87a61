/*
 * Shares to Kakao through a KAKAO PlatformFactory, and each construction also calls
 * PlatformInfo.initKakao. A link share sends the content as the title together with the URL. An
 * image share has two stages. shareImage hands a ShareImageTask to the executor, which resolves
 * the URI to a path and uploads the file. When the upload succeeds, ShareImageTaskCallback calls
 * shareWithImageUrl with the returned resource URL, and that call performs the actual share.
 * Success on either path reports status 1 with the localized "r1_social_share_success" text.
 */
package com.lanrato.riversdk.core.share.platform;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.SocialCallback;
import com.lanrato.riversdk.core.social.ShareContent;
import com.lanrato.riversdk.core.social.PlatformFactory;

import java.util.HashMap;
import java.util.Map;

public class KakaoShareStrategy extends BaseShareStrategy {

    public KakaoShareStrategy() {
        super();
        platformFactory = new PlatformFactory().create(PlatformInfo.Platform.KAKAO);
        // initKakao runs after the factory is created, on every construction of this strategy.
        PlatformInfo.initKakao();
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
        ShareContent shareContent = new ShareContent();
        // Unlike the Facebook link share, the text is carried as title and no shareType is set.
        shareContent.title = content;
        shareContent.contentUrl = url;
        final Context appContext = activity.getApplicationContext() ;
        platformFactory.share(activity, shareContent, new SocialCallback<Bundle>() {
            @Override
            public void onError(int code, String errMsg, Map<String, Object> reason) {
                // An error is reduced to its code and message, and then reported the same way as a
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
                // The success message is looked up from resources through appContext rather than
                // being a fixed string, and no postId is returned.
                map.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                callback.onResult(1,map);
            }
        });
    }

    /**
     * 分享图片，先在后台上传图片再用返回的地址分享
     * @param activity 当前活动
     * @param content 分享内容
     * @param imgUri 地址
     * @param callback 结果的回调
     */
    @Override
    public void shareImage(Activity activity, String content, final Uri imgUri, final SDKCallback callback) {
        final Context appContext = activity.getApplicationContext() ;
        // shareImage returns at once and the callback fires later from the upload or share
        // callbacks. The content becomes the task's title, and this appContext is the context the
        // task later uses for cancel.
        ExecutorUtils.getInstance().execute(new ShareImageTask(this, activity, imgUri, callback, appContext, content));
    }

    /**
     * 使用图片链接进行分享;
     * @param activity 当前活动
     * @param content 分享内容
     * @param imgUrl 图片地址
     * @param callback 回调
     */
    final void shareWithImageUrl(Activity activity, String content,String imgUrl,
                                 final SDKCallback callback){
        // This method is reached from ShareImageTaskCallback.onSuccess, with imgUrl set to the
        // uploaded resource URL.
        final Context appContext = activity.getApplicationContext() ;
        // Here the text is passed as the first constructor argument instead of through the title
        // field the link share sets; the image URL goes third.
        ShareContent shareContent = new ShareContent(content,"",imgUrl,"");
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
                map.put("msg", ResourceUtils.getString(appContext, "r1_social_share_success"));
                // Status 1 marks success, matching the link share's success report.
                callback.onResult(1,map);
            }
        });
    }
}

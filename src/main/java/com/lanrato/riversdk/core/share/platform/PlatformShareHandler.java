package com.lanrato.riversdk.core.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;

/**
 * 第三方平台分享的接口
 */
public interface PlatformShareHandler {
    /**
     * 分享链接
     * @param activity 当前界面
     * @param content 分享内容
     * @param url 链接的地址
     * @param callback 结果的回调
     */
    void shareLink(Activity activity,
                   String content,
                   String url,
                   SDKCallback callback);

    /**
     * 分享图片
     * @param activity 当前活动界面
     * @param description 分享的内容
     * @param imgUri 图片地址
     * @param callback 结果的回调
     */
    void shareImage(Activity activity, String description, Uri imgUri, SDKCallback callback);

    /**
     * 界面结果的转发
     * @param activity 当前界面
     * @param requestCode 请求的码;
     * @param resultCode 结果的码；
     * @param data 携带的数据
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 界面关闭的通知
     * @param context 界面对应的上下文
     */
    void onDestroy(Context context);
}

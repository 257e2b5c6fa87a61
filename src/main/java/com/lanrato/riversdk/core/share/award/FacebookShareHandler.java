/*
 * Connects the award-share handler contract to the FacebookShareManager singleton. share builds a
 * Bundle from the config's host and secret key, initializes the manager with it, and starts the
 * share. The manager's (status, msg) result goes back to the SDKCallback as a map holding only
 * "msg". Activity results and destroy notifications are forwarded unchanged to the same singleton.
 */
package com.lanrato.riversdk.core.share.award;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.share.FacebookShareManager;
import com.lanrato.riversdk.core.share.BaseSocialShare;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

import java.util.HashMap;
import java.util.Map;

public class FacebookShareHandler extends BaseShareHandler {

    /**
     * 分享的方法
     * @param activity 当前界面
     * @param config 分享需要的配置信息
     * @param awardInfo 分享奖励的信息
     * @param imgUri 分享图片的地址
     * @param callback 结果的回调
     */
    @Override
    public void share(Activity activity,
                      AwardConfig config,
                      ShareAwardInfo awardInfo,
                      Uri imgUri,
                      final SDKCallback callback) {
        Bundle bundle = new Bundle();
        bundle.putString("FBSOCIAL_APP_HOST", config.getAppHost());
        bundle.putString("SECRETKEY", config.getSecretKey());
        // Unlike the other two award handlers, init receives only the Bundle and not the activity.
        // The host is stored under "FBSOCIAL_APP_HOST" instead of "SOCIAL_APP_HOST".
        FacebookShareManager.getInstance().init(bundle);
        FacebookShareManager.getInstance().share(activity, awardInfo, imgUri, new BaseSocialShare.ResultCallback() {

            @Override
            public void onFinished(int status, String msg) {
                // The status passes through as is: for example, onFinished(0, "fail") becomes
                // callback.onResult(0, {msg=fail}).
                Map<String, String> map = new HashMap<>();
                map.put("msg", msg);
                callback.onResult(status, map);
            }

        });
    }

    /**
     * 界面结果的转发的方法
     * @param activity 当前界面
     * @param requestCode 请求的码
     * @param resultCode 结果的码
     * @param data 结果的数据
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // All request codes are forwarded without filtering.
        FacebookShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 界面关闭的通知
     * @param context 界面对应的上下文
     */
    @Override
    public void onDestroy(Context context) {
        FacebookShareManager.getInstance().onDestroy(context);
    }
}

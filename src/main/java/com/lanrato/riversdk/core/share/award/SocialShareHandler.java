/*
 * Connects the award-share handler contract to the KakaoShareManager singleton. share puts the
 * config's host under "SOCIAL_APP_HOST" and its secret key under "SECRETKEY", initializes the
 * manager with that Bundle, and then starts the share. The manager's (status, msg) result reaches
 * the SDKCallback as a map with the single key "msg". Activity results and destroy notifications
 * go straight to the same singleton.
 */
package com.lanrato.riversdk.core.share.award;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.KakaoShareManager;
import com.lanrato.riversdk.core.share.BaseSocialShare;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

import java.util.HashMap;
import java.util.Map;

public class SocialShareHandler extends BaseShareHandler {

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
        bundle.putString("SOCIAL_APP_HOST", config.getAppHost());
        bundle.putString("SECRETKEY", config.getSecretKey());
        // Initialization repeats on every share and always comes before share. Like the Facebook
        // award handler, it takes no activity.
        KakaoShareManager.getInstance().init(bundle);
        KakaoShareManager.getInstance().share(activity, awardInfo, imgUri, new BaseSocialShare.ResultCallback() {

            @Override
            public void onFinished(int status, String msg) {
                // For example, onFinished(1, "done") is delivered as callback.onResult(1,
                // {msg=done}).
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
        KakaoShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 界面关闭的通知
     * @param context 界面对应的上下文
     */
    @Override
    public void onDestroy(Context context) {
        KakaoShareManager.getInstance().onDestroy(context);
    }
}

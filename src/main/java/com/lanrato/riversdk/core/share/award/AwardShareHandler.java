package com.lanrato.riversdk.core.share.award;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

/**
 * 自定义裂变的处理器
 */
public interface AwardShareHandler {
    /**
     * 分享的方法
     * @param activity 当前界面
     * @param config 分享需要的配置信息
     * @param awardInfo 分享奖励的信息
     * @param imgUri 分享图片的地址
     * @param callback 结果的回调
     */
    void share(Activity activity,
               AwardConfig config,
               ShareAwardInfo awardInfo,
               Uri imgUri,
               SDKCallback callback);

    /**
     * 界面结果的转发的方法
     * @param activity 当前界面
     * @param requestCode 请求的码
     * @param resultCode 结果的码
     * @param data 结果的数据
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * 界面关闭的通知
     * @param context 界面对应的上下文
     */
    void onDestroy(Context context);
}

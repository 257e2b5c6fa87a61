package com.lanrato.riversdk.core.share.award;

import android.app.Activity;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.share.ShareAwardInfo;

/**
 * 分享处理的基类
 */
public abstract class BaseShareHandler implements AwardShareHandler {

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
                      SDKCallback callback) {
        // Only share is given a default here; onActivityResult and onDestroy stay abstract, so
        // every subclass must forward them itself. A share call that reaches this base just logs
        // and never invokes the callback.
        LogHelper.e("the operate is not supported!!");
    }
}

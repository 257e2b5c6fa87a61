package com.lanrato.riversdk.core.share.platform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.social.PlatformFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享的处理的基类
 */
public abstract class BaseShareStrategy implements PlatformShareHandler {

    /**
     * Set by each subclass constructor; the null checks below cover a subclass that leaves it
     * unset.
     */
    protected PlatformFactory platformFactory;

    /**
     * 通知回调
     * @param status 状态
     * @param message 状态的消息
     * @param callback 回调
     */
    public void notifyResult(int status, String message, SDKCallback callback) {
        // The caller's map always has "msg"; status is passed through as given.
        Map<String, String> map = new HashMap<>();
        map.put("msg", message);
        callback.onResult(status, map);
    }

    /**
     * 通知用户取消了分享;
     * @param ctx 上下文
     * @param callback 回调
     */
    public void notifyCancel(Context ctx, SDKCallback callback) {
        // The cancel text comes from the "r1_user_cancel" string resource, so ctx must be able to
        // resolve app resources.
        String cancelMsg = ResourceUtils.getString(ctx,"r1_user_cancel");
        Map<String, String> map = new HashMap<>();
        map.put("msg", cancelMsg);
        // Cancel is reported with status -1; success in the subclasses uses 1.
        callback.onResult(-1, map);
    }

    /**
     * 界面结果的转发
     * @param activity 当前活动
     * @param requestCode 请求的码
     * @param resultCode 结果的码
     * @param data 返回的数据
     */
    @Override
    public void onActivityResult(Activity activity,
                                 int requestCode,
                                 int resultCode,
                                 Intent data) {
        // Skipped when no platform was created, so results are silently dropped in that case.
        if(platformFactory != null) {
            platformFactory.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * 界面关闭的通知
     * @param context 界面对应的上下文
     */
    @Override
    public void onDestroy(Context context) {
        if(platformFactory != null) {
            platformFactory.onDestroy(context);
        }
    }
}

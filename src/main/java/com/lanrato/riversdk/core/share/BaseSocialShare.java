/*
 * Base for social share handlers, holding a platform handler that destroy and activity-result
 * calls are forwarded to, plus helpers that check a local file and validate and pack share-award
 * parameters. checkAwardInfo should run before buildAwardBundle, since the builder reads
 * awardInfo's fields without any checks.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.basic.share.BaseShare;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.social.PlatformFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class BaseSocialShare extends BaseShare {

    /**
     * May be null; onDestroy and onActivityResult skip forwarding when it is.
     */
    public PlatformFactory socialHandler;
    public static final String SECRET_KEY_NAME = "SECRETKEY";
    /**
     * 社交应用服务器域名的配置key
     */
    public static final String APP_HOST_KEY = "SOCIAL_APP_HOST";

    /**
     * 内部接口回调
     */
    public interface ResultCallback {
        void onFinished(int code, String msg);
    }

    /**
     * Returns true only when the file exists and can be opened for reading; the stream is closed
     * straight away. On either failure the callback gets code 0 with a message and false is
     * returned; on success the callback is not invoked.
     */
    protected boolean checkFile(Activity activity, String path, ResultCallback resultCallback){
        boolean flag = false;
        File file = new File(path);
        if (!file.exists()){
            LogHelper.e("WebRequestUtil", path + " does not existw!");
            // The message is a localized string resource, so callers receive display text rather
            // than a code.
            resultCallback.onFinished(0, ResourceUtils.getString(activity, "r1_sdk_file_not_exists"));
            return  flag;
        }

        FileInputStream fileInputStream = null;
        try{
            fileInputStream = new FileInputStream(file);
            // flag is only set once the open succeeds, so an exception leaves it false.
            flag = true;
        }catch (FileNotFoundException e){
            e.printStackTrace();
            resultCallback.onFinished(0, e.getMessage());
        }finally {
            if(null != fileInputStream){
                try{
                    fileInputStream.close();
                }catch (Exception e){
                }
            }
        }
        return flag;
    }
    protected Bundle buildAwardBundle(ShareAwardInfo awardInfo) {
        Bundle params = new Bundle();

        String fbAppId = SdkInformation.getInstance().getConfigDataMap().getStringData("FACEBOOK_APP_ID");
        String productId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String account = UserInformation.getInstance().getLoginAccount();
        // Seconds since the epoch, truncated by integer division: 12345678 ms becomes "12345".
        String time = String.valueOf(System.currentTimeMillis() / 1000);

        params.putString("appId", fbAppId);
        params.putString("gameId", productId);
        params.putString("timestamp", time);
        params.putString("loginAccount", account);
        params.putString("achievementId", awardInfo.getAwardId());
        params.putString("serverId", awardInfo.getServerId());
        params.putString("roleId", awardInfo.getRoleId());
        params.putString("roleName", awardInfo.getRoleName());
        return params;
    }

    /**
     * Throws IllegalArgumentException when awardInfo is null or any of award id, server id, role
     * id or role name is null or empty.
     */
    protected void checkAwardInfo(ShareAwardInfo awardInfo){
        if (awardInfo == null
                || TextUtils.isEmpty(awardInfo.getAwardId())
                || TextUtils.isEmpty(awardInfo.getServerId())
                || TextUtils.isEmpty(awardInfo.getRoleId())
                || TextUtils.isEmpty(awardInfo.getRoleName())) {
            throw new IllegalArgumentException("please dont transmit empty share params");
        }
    }

    /**
     * 释放操作
     *
     * @param context
     */
    public void onDestroy(Context context) {
        if (this.socialHandler != null) {
            this.socialHandler.onDestroy(context);
        }
    }
    /**
     * 转发Activity结果给社交平台处理
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

        if (this.socialHandler != null) {
            this.socialHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

}

package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig;
import com.lanrato.riversdk.component.handler.ComponentHandler;
import com.lanrato.riversdk.core.social.SocialCallback;
import com.lanrato.riversdk.core.social.ShareContent;

/**
 * Base for per-platform social handlers. Every operation defaults to a warning log and never calls
 * the listener, so a subclass must override each operation it supports or callers wait for a
 * result that never arrives.
 */
public abstract class SocialHandler implements ComponentHandler {
    private static final String TAG = "SocialHandler";

    /**
     * Init some config
     *
     * @param application application object
     */
    public void onInit(Context application) {
    }

    /**
     * Whether this handler is supported; false unless a subclass overrides it.
     *
     * @return true if supported
     */
    @Override
    public boolean isSupported(){
        // Returns false unless overridden, so a subclass that implements operations must also
        // override this to report support.
        return false;
    }

    /**
     * @see Activity#onActivityResult(int, int, Intent)
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data){}

    /**
     * Social module: share image
     *
     * @param activity call the action activity
     * @param config platform config
     * @param imgUri the share image URI
     * @param listener the result listener
     */
    public void shareImage(Activity activity, PlatformInfo.PlatformConfig config, Uri imgUri,
                           SocialCallback<Bundle> listener) {
        // config is dereferenced here, so a null config throws NullPointerException even though
        // the operation is unsupported; the listener is never called.
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support share!!");

    }

    /**
     * Social module: get invitable friends information
     *
     * @param context app context
     * @param config platform config
     * @param listener select friend callback
     */
    public void getInvitableFriendsInfo(Context context, PlatformConfig config, SocialCallback<Bundle[]> listener){
        // Unsupported by default: logs and returns without calling the listener, so the caller
        // gets no result.
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support getInvitableFriendsInfo!!");
    }

    /**
     * Social module: share text
     *
     * @param activity call the action activity
     * @param config platform config
     * @param text the share content
     * @param imgUri the share image
     * @param listener the result listener
     */
    public void shareText(Activity activity, PlatformConfig config, String text, Uri imgUri,
                          SocialCallback<Bundle> listener) {
        // Unsupported by default. The log text matches shareImage and shareContent, so the log
        // alone does not tell which share call was made.
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support share!!");
    }

    /**
     * Social module: share related content
     *
     * @param activity call the action activity
     * @param config platform config
     * @param shareContent the share content object
     * @param listener the result listener
     */
    public void shareContent(Activity activity, PlatformConfig config, ShareContent shareContent,
                             SocialCallback<Bundle> listener) {
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support share!!");
    }

    /**
     *  social center module
     *
     * @param activity app activity
     * @param config platform config
     * @param listener request result listener
     */
    public void showSocialCenter(Activity activity, PlatformConfig config, SocialCallback<Bundle> listener){
        // Unsupported by default; a null config throws here rather than being logged.
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support showSocialCenter!!");
    }

    /**
     * Social module: get a batch of game friends information
     *
     * @param context app context
     * @param config platform config
     * @param listener select friend callback
     */
    public void getInGameFriendsInfo(Context context, PlatformConfig config, SocialCallback<Bundle[]> listener) {
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support getInGameFriendsInfo!!");
    }

    /**
     * Social module: invite in-game friends
     *
     * @param activity call the action activity
     * @param config platform config
     * @param msg invite message
     * @param title invite title
     * @param friendsInviteToken invite tokens of the friends
     * @param listener the result listener
     */
    public void inviteFriends(Activity activity, PlatformConfig config, String msg, String title,
                              String[] friendsInviteToken, SocialCallback<Bundle> listener) {
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support inviteFriends!!");
    }

    /**
     * Social module: send game gifts to in-game friends
     *
     * @param activity call the action activity
     * @param config platform config
     * @param msg gift message
     * @param title gift title
     * @param objectId object id
     * @param friendsId ids of the receiving friends
     * @param listener the result listener
     */
    public void sendGift(Activity activity, PlatformConfig config, String msg, String title,
                         String objectId, String[] friendsId, SocialCallback<Bundle> listener) {
        // Unsupported by default; the friend ids and object id are ignored and the listener is
        // never called.
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support sendGift!!");
    }

    /**
     * Social module: upload file
     *
     * @param activity call the action activity
     * @param config platform config
     * @param filePath uploading file path
     * @param listener the result listener
     */
    public void uploadFile2PlatServer(Activity activity, PlatformConfig config, String filePath,
                                      SocialCallback<Bundle> listener) {
        // Unsupported by default; the file path is not read, so no file is touched.
        LogHelper.w(TAG, "the platform[" + config.getName() + "] not support uploadFile2PlatServer!!");
    }
}

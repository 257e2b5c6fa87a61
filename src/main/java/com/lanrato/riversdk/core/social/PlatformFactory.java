package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * The social operations of one platform (share, friend lists, invites, image upload, the
 * platform's own community view). Each call goes through SocialManager to the platform's
 * SocialHandler; when the platform is not configured or its component is missing, nothing happens.
 */
public class PlatformFactory {
    public static final String TAG = "PlatformFactory";

    private PlatformInfo.Platform platform;

    /**
     * Operations pass this factory itself to SocialManager, so one factory serves one platform at
     * a time. Returns this for chaining.
     */
    public PlatformFactory setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Same as {@link #setPlatform(PlatformInfo.Platform)}.
     */
    public PlatformFactory create(PlatformInfo.Platform platform) {
        return setPlatform(platform);
    }

    public PlatformInfo.Platform getPlatformId() {
        return platform;
    }

    /**
     * Opens the platform's own community view (Naver cafe...).
     */
    public void start(Activity activity) {
        SocialManager.getInstance().showSocialCenter(activity, this);
    }

    public void share(Activity activity, ShareContent shareContent, SocialCallback<Bundle> listener) {
        SocialManager.getInstance().shareContent(activity, this, shareContent, listener);
    }

    public void shareImage(Activity activity, Uri imgUri, SocialCallback<Bundle> listener) {
        SocialManager.getInstance().shareImage(activity, this, imgUri, listener);
    }

    public void shareImageWithText(Activity activity, String text, Uri imgUri, SocialCallback<Bundle> listener) {
        // This goes through shareText, not shareImage, so the text is sent along with the image.
        SocialManager.getInstance().shareText(activity, this, text, imgUri, listener);
    }

    /**
     * Uploads the image file to the platform's server; the result carries its URL.
     */
    public void uploadImage(Activity activity, String filePath, SocialCallback<Bundle> listener) {
        // SocialManager takes the file path before the factory, unlike the other calls.
        SocialManager.getInstance().uploadFile2PlatServer(activity, filePath, this, listener);
    }

    /**
     * Friends who play the game too.
     */
    public void getFriends(Context context, SocialCallback<Bundle[]> listener) {
        SocialManager.getInstance().getInGameFriendsInfo(context, this, listener);
    }

    public void getInvitableFriends(Context context, SocialCallback<Bundle[]> listener) {
        SocialManager.getInstance().getInvitableFriendsInfo(context, this, listener);
    }

    public void inviteFriends(Activity activity, String msg, String title, String[] inviteTokens, SocialCallback<Bundle> listener) {
        SocialManager.getInstance().inviteFriends(activity, this, msg, title, inviteTokens, listener);
    }

    /**
     * Same as {@link #inviteFriends(Activity, String, String, String[], SocialCallback)}.
     */
    public void invite(Activity activity, String msg, String title, String[] inviteTokens, SocialCallback<Bundle> listener) {
        inviteFriends(activity, msg, title, inviteTokens, listener);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Forward the host activity's onActivityResult here so the platform's handler can finish
        // flows it started in another activity.
        SocialManager.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }

    /**
     * Nothing is held per factory; the platform's handler lives as long as the process.
     */
    public void onDestroy(Context context) {
        LogHelper.d(TAG, "onDestroy platform=" + platform);
    }
}

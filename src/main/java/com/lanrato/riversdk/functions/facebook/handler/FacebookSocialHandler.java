/*
 * Exposes Facebook sharing, friend listing, invites and gifts through the SDK's SocialHandler
 * interface. Each request goes to a FacebookSdkWrapper, and its cancel, failure and success
 * callbacks are passed on to the caller's SocialCallback. Every request method first logs its
 * inputs, then returns silently when the listener is null, so a caller without a listener gets no
 * work done. Link and Open Graph shares wrap the wrapper's post id string in a Bundle under the
 * key postId. Photo, friend, invite and gift results pass the wrapper's Bundle or Bundle array
 * through as they are. Results of activities the wrapper starts reach it through onActivityResult.
 */
package com.lanrato.riversdk.functions.facebook.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.social.SocialHandler;
import com.lanrato.riversdk.core.social.SocialCallback;
import com.lanrato.riversdk.core.social.ShareContent;

import java.util.Arrays;

import thirdparty.facebook.sdk.wrapper.core.FacebookSdkWrapper;

/**
 * Facebook相关分享接口实现类
 */
public class FacebookSocialHandler extends SocialHandler {
    private static final String LOG_TAG = "FacebookSocialHandler";
    /**
     * These are values of ShareContent.shareType. Only SHARE_TYPE_OPEN_GRAPH changes the path:
     * shareContent treats every other value, this one included, as a link post.
     */
    public static final int SHARE_TYPE_LINK = 1;
    public static final int SHARE_TYPE_OPEN_GRAPH = 2;

    /**
     * Each handler builds its own wrapper instance, separate from the one FacebookAuthHandler
     * creates.
     */
    private FacebookSdkWrapper facebookSdk;

    public FacebookSocialHandler() {
        facebookSdk = new FacebookSdkWrapper();
    }

    @Override
    public String getName() {
        return "FacebookSocial";
    }

    @Override
    public void init(Context applicationContext) {

    }

    @Override
    public boolean isSupported() {
        // Reports support unconditionally, without checking the wrapper or the device.
        return true;
    }

    /**
     * Share with Facebook Link and Open Graph Share content.
     */
    @Override
    public void shareContent(Activity activity, PlatformInfo.PlatformConfig config, ShareContent content, SocialCallback<Bundle> listener) {
        LogHelper.i(LOG_TAG, "share config = " + StringUtils.objectToString(config));
        LogHelper.i(LOG_TAG, "share content = " + StringUtils.objectToString(content));
        // A null content also returns here, before shareType is read, so a missing payload yields
        // no callback at all.
        if (facebookSdk == null || listener == null || content == null) {
            return;
        }
        // For example, shareType 2 takes the Open Graph path, while 0, 1 or any other value takes
        // the link path.
        if (content.shareType != SHARE_TYPE_OPEN_GRAPH) {
            //分享Link POST
            shareLinkPost(activity, content, listener);
        } else {
            //Open Graph POST
            shareOpenGraphPost(activity, content, listener);
        }
    }

    /**
     * 分享Link post
     */
    private void shareLinkPost(Activity activity, ShareContent content, final SocialCallback<Bundle> listener) {
        // Only content.contentUrl is passed on; the wrapper's String result is the post id.
        facebookSdk.shareLink(activity, content.contentUrl, new FacebookSdkWrapper.ResultCallback<String>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                listener.onFailure(errCode, errMsg);
            }

            @Override
            public void onSuccess(String postId) {
                // The post id is wrapped in a new Bundle because the SocialCallback here is typed
                // on Bundle, not String.
                Bundle extras = new Bundle();
                extras.putString("postId", postId);
                listener.onSuccess(extras);
            }
        });
    }

    /**
     * Open Graph Post
     */
    private void shareOpenGraphPost(Activity activity, ShareContent content, final SocialCallback<Bundle> listener) {
        // Same shape as the link post; the only difference is the wrapper method called with
        // contentUrl.
        facebookSdk.shareOpenGraph(activity, content.contentUrl, new FacebookSdkWrapper.ResultCallback<String>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                listener.onFailure(errCode, errMsg);
            }

            @Override
            public void onSuccess(String postId) {
                Bundle extras = new Bundle();
                extras.putString("postId", postId);
                listener.onSuccess(extras);
            }
        });
    }

    /**
     * Share with Facebook Share Photo with Content.
     */
    @Override
    public void shareImage(Activity activity, PlatformInfo.PlatformConfig config, Uri uri, SocialCallback<Bundle> listener) {
        LogHelper.i(LOG_TAG, "share config = " + StringUtils.objectToString(config));
        LogHelper.i(LOG_TAG, "share imgUri = " + uri);
        if (facebookSdk == null || listener == null) {
            return;
        }
        // Unlike content in shareContent, a null uri is not rejected here; it goes to the wrapper
        // as given.
        facebookSdk.sharePhoto(activity, uri, new FacebookSdkWrapper.ResultCallback<Bundle>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                listener.onFailure(errCode, errMsg);
            }

            @Override
            public void onSuccess(Bundle extras) {
                listener.onSuccess(extras);
            }
        });
    }

    @Override
    public void getInGameFriendsInfo(Context context, PlatformInfo.PlatformConfig config, final SocialCallback<Bundle[]> listener) {
        LogHelper.i(LOG_TAG, "getInGameFriendsInfo");
        if (facebookSdk == null || listener == null) {
            return;
        }
        // Neither the context nor the config reaches the wrapper; the friend list comes back as a
        // Bundle array and is passed through.
        facebookSdk.getInGameFriends(new FacebookSdkWrapper.ResultCallback<Bundle[]>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                listener.onFailure(errCode, errMsg);
            }

            @Override
            public void onSuccess(Bundle[] extras) {
                listener.onSuccess(extras);
            }
        });
    }

    @Override
    public void getInvitableFriendsInfo(Context context, PlatformInfo.PlatformConfig config, final SocialCallback<Bundle[]> listener) {
        LogHelper.i(LOG_TAG, "getInvitableFriendsInfo");
        if (facebookSdk == null || listener == null) {
            return;
        }
        // Same shape as getInGameFriendsInfo; only the wrapper method differs.
        facebookSdk.getInvitableFriends(new FacebookSdkWrapper.ResultCallback<Bundle[]>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                listener.onFailure(errCode, errMsg);
            }

            @Override
            public void onSuccess(Bundle[] extras) {
                listener.onSuccess(extras);
            }
        });
    }

    @Override
    public void inviteFriends(Activity activity, PlatformInfo.PlatformConfig config, String message, String title, String[] playerIds, final SocialCallback<Bundle> listener) {
        LogHelper.i(LOG_TAG, "inviteFriends message = " + message + " title = " + title);
        // playerIds is logged with Arrays.toString, which prints "null" for a null array instead
        // of throwing.
        LogHelper.i(LOG_TAG, "inviteFriends friendsInviteToken = " + Arrays.toString(playerIds));
        if (facebookSdk == null || listener == null) {
            return;
        }

        // message, title and playerIds go to the wrapper unchecked; only the wrapper and the
        // listener are guarded.
        facebookSdk.inviteFriends(activity, message, title, playerIds, new FacebookSdkWrapper.ResultCallback<Bundle>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                listener.onFailure(errCode, errMsg);
            }

            @Override
            public void onSuccess(Bundle extras) {
                listener.onSuccess(extras);
            }
        });
    }

    @Override
    public void sendGift(Activity activity, PlatformInfo.PlatformConfig config, String message, String title, String objectId, String[] playerIds, final SocialCallback<Bundle> listener) {
        LogHelper.i(LOG_TAG, "sendGift message = " + message + " title = " + title + " objectId = " + objectId);
        LogHelper.i(LOG_TAG, "sendGift friendsId = " + Arrays.toString(playerIds));
        if (facebookSdk == null || listener == null) {
            return;
        }

        // Same guards as inviteFriends; objectId is passed on together with the recipients in
        // playerIds.
        facebookSdk.sendGift(activity, message, title, objectId, playerIds, new FacebookSdkWrapper.ResultCallback<Bundle>() {
            @Override
            public void onCancel() {
                listener.onCancel();
            }

            @Override
            public void onFailed(int errCode, String errMsg) {
                listener.onFailure(errCode, errMsg);
            }

            @Override
            public void onSuccess(Bundle extras) {
                listener.onSuccess(extras);
            }
        });
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (facebookSdk != null) {
            // Request and result codes are forwarded unchanged; the activity argument is not used.
            facebookSdk.onActivityResult(requestCode, resultCode, data);
        }
    }
}

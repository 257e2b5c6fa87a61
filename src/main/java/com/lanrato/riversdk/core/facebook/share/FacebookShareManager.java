package com.lanrato.riversdk.core.facebook.share;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ImageUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.share.BaseSocialShare;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.social.PlatformFactory;

/**
 * Facebook share with award: checks the picture, reads the social app server's time, shares the
 * picture through Facebook, then asks the server ("ingame/get_fb_reward", with the post id) for
 * the award. Result codes: 1 award granted, 0 failure, -1 cancel, 10001 network error.
 */
public class FacebookShareManager extends BaseSocialShare {
    public static final String TAG = "FacebookShareManager";
    /**
     * Bundle key of the Facebook social app server host, which must end with "/".
     */
    public static final String FB_APP_HOST_KEY = "FBSOCIAL_APP_HOST";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile FacebookShareManager instance;
    private String appHost;
    private String secretKey;

    private FacebookShareManager() {
    }

    public static FacebookShareManager getInstance() {
        if (instance == null) {
            synchronized (FacebookShareManager.class) {
                if (instance == null) {
                    instance = new FacebookShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the server host and secret key and creates the Facebook platform; throws if either
     * value is empty.
     */
    public void init(Bundle paramsBundle) {
        appHost = paramsBundle.getString(FB_APP_HOST_KEY);
        secretKey = paramsBundle.getString(SECRET_KEY_NAME);
        // The platform is created before the check, so it exists even when init throws.
        socialHandler = new PlatformFactory().create(PlatformInfo.Platform.FACEBOOK);
        // Both values are passed on to the time and award requests.
        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * Throws on empty award info, like the other award shares. The picture is resolved and checked
     * off the calling thread.
     */
    public void share(final Activity activity, ShareAwardInfo awardInfo, final Uri imgUri, final ResultCallback callback) {
        // Checked first, so bad award info throws on the calling thread instead of reaching the
        // callback.
        checkAwardInfo(awardInfo);
        if (imgUri == null) {
            // A null picture ends at once with result 0, and no request is sent.
            finishShare(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
            return;
        }
        // One bundle carries the award info to the time request and then, with the post id added,
        // to the award request.
        final Bundle requestBundle = buildAwardBundle(awardInfo);
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String path = ImageUtils.getPath(activity, imgUri);
                // A null path is passed as "", so checkFile never gets null.
                if (checkFile(activity, path == null ? "" : path, callback)) {
                    // The share runs only after the server time is read; the runnable is the next
                    // step.
                    requestTimeDifference(activity, appHost, secretKey, requestBundle, callback, new Runnable() {
                        @Override
                        public void run() {
                            sharePhoto(activity, imgUri, requestBundle, callback);
                        }
                    });
                }
            }
        });
    }

    private void sharePhoto(final Activity activity, Uri imgUri, final Bundle requestBundle, final ResultCallback callback) {
        socialHandler.shareImage(activity, imgUri, new AwardShareCallback(callback) {
            @Override
            public void onSuccess(Bundle result) {
                String postId = result == null ? null : result.getString("postId");
                // A missing post id is sent as "", so the award request still goes out.
                requestBundle.putString("postId", postId == null ? "" : postId);
                // appHost must end with "/" for the path to join.
                requestAward(activity, appHost + "ingame/get_fb_reward", requestBundle, secretKey, callback);
            }
        });
    }

    @Override
    protected String logTag() {
        return TAG;
    }
}

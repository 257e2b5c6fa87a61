package com.lanrato.riversdk.core.altsocial;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;

import androidx.core.content.FileProvider;

import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ImageUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.FunctionListApi;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.share.BaseSocialShare;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.social.PlatformFactory;

import org.json.JSONObject;

import java.io.File;

/**
 * Share with award through Twitter (the social type that has no award flow of its own): checks
 * the picture, reads the social app server's time, gets the share text and token
 * ("ingame/get_twitter_content": TITLE, LINK, TOKEN), shares picture and text through Twitter, then
 * asks for the award ("ingame/get_twitter_reward", with the token). Result codes: 1 award granted,
 * 0 failure, -1 cancel, 10001 network error.
 */
public class AltSocialShareManager extends BaseSocialShare {
    public static final String TAG = "AltSocialShareManager";

    private static volatile AltSocialShareManager instance;
    private String appHost;
    private String secretKey;

    private AltSocialShareManager() {
    }

    public static AltSocialShareManager getInstance() {
        if (instance == null) {
            synchronized (AltSocialShareManager.class) {
                if (instance == null) {
                    instance = new AltSocialShareManager();
                }
            }
        }
        return instance;
    }

    /**
     * Takes the server host (SOCIAL_APP_HOST, ending with "/") and secret key, configures Twitter
     * from the app's string resources and creates the Twitter platform; throws if host or key is
     * empty.
     */
    public void init(Activity activity, Bundle paramsBundle) {
        // Both keys are read from the bundle before the empty check below.
        appHost = paramsBundle.getString(APP_HOST_KEY);
        secretKey = paramsBundle.getString(SECRET_KEY_NAME);
        PlatformInfo.setTwitterConfig(ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_KEY"),
                ResourceUtils.getString(activity, "com.twitter.sdk.android.CONSUMER_SECRET"),
                FunctionListApi.isDebugMode());
        socialHandler = new PlatformFactory().create(PlatformInfo.Platform.TWITTER);
        // appHost is joined directly with paths such as "ingame/get_twitter_content", so it must
        // end with "/".
        if (StringUtils.isEmpty(appHost) || StringUtils.isEmpty(secretKey)) {
            throw new IllegalArgumentException("params is null!");
        }
    }

    /**
     * Throws on empty award info. The picture is resolved off the calling thread; apps targeting
     * API 29+ share it as a FileProvider Uri so that Twitter can read it.
     */
    public void share(final Activity activity, ShareAwardInfo awardInfo, final Uri imgUri, final ResultCallback callback) {
        // Empty award info throws here, before any callback is invoked.
        checkAwardInfo(awardInfo);
        // A null Uri fails with code 0 on the calling thread, before any work is queued.
        if (imgUri == null) {
            finishShare(0, ResourceUtils.getString(activity, "r1_social_invalid_params"), callback);
            return;
        }
        final Bundle requestBundle = buildAwardBundle(awardInfo);
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String path = ImageUtils.getPath(activity, imgUri);
                if (!checkFile(activity, path == null ? "" : path, callback)) {
                    return;
                }
                Uri shareUri = imgUri;
                // API 29 brought scoped storage. Apps targeting lower levels share the original
                // Uri unchanged.
                if (activity.getApplicationInfo().targetSdkVersion >= 29) {
                    try {
                        shareUri = FileProvider.getUriForFile(activity, ImageUtils.getFileProviderAuthority(activity), new File(path));
                    } catch (IllegalArgumentException e) {
                        // The app declares no FileProvider for this authority, or its paths leave the file out.
                        finishShare(0, e.getMessage(), callback);
                        return;
                    }
                }
                final Uri contentUri = shareUri;
                // The content request is sent only from this runnable, after the server time has
                // been read.
                requestTimeDifference(activity, appHost, secretKey, requestBundle, callback, new Runnable() {
                    @Override
                    public void run() {
                        requestContent(activity, contentUri, requestBundle, callback);
                    }
                });
            }
        });
    }

    private void requestContent(final Activity activity, final Uri imgUri, final Bundle requestBundle,
                                final ResultCallback callback) {
        postSigned(activity, appHost + "ingame/get_twitter_content", requestBundle, secretKey, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result == null ? null : result.optJSONObject("data");
                // A reply with result other than 1 fails with the server's msg. A null reply, or
                // one without data, fails with "server error!".
                if (result != null && result.optInt("result") != 1) {
                    finishShare(0, result.optString("msg"), callback);
                } else if (data == null) {
                    finishShare(0, "server error!", callback);
                } else {
                    // The token goes into requestBundle, which is reused for the award request, so
                    // get_twitter_reward receives it.
                    requestBundle.putString("token", data.optString("TOKEN"));
                    // trim drops the joining space when TITLE or LINK is empty. For example, TITLE
                    // "Play" with an empty LINK gives "Play".
                    String text = (data.optString("TITLE") + " " + data.optString("LINK")).trim();
                    shareToTwitter(activity, text, imgUri, requestBundle, callback);
                }
            }

            @Override
            public void callbackError(String error) {
                // Any network error is reported as 10001, whatever the error text.
                finishShare(10001, ResourceUtils.getString(activity, "r1_network_error"), callback);
            }
        });
    }

    private void shareToTwitter(final Activity activity, String text, Uri imgUri, final Bundle requestBundle,
                                final ResultCallback callback) {
        // Only onSuccess is overridden, so the award is requested only after Twitter reports a
        // successful share.
        socialHandler.shareImageWithText(activity, text, imgUri, new AwardShareCallback(callback) {
            @Override
            public void onSuccess(Bundle result) {
                requestAward(activity, appHost + "ingame/get_twitter_reward", requestBundle, secretKey, callback);
            }
        });
    }

    @Override
    protected String logTag() {
        return TAG;
    }
}

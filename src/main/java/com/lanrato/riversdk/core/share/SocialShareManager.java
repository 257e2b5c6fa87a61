/*
 * Central entry point for social sharing, Facebook login with friend lookup, friend invites and
 * deep link retrieval, kept as a lazily created singleton. Share requests are dispatched to
 * handlers looked up by SocialType in two EnumMaps; Facebook is registered at construction and
 * other handlers are added once through initShareMaps. The handler in use is remembered as
 * pendingShare, pendingAwardShare or authHandler so onActivityResult can forward results to it and
 * cleanup can release it. Results produced here reach SDKCallback as a code plus a string map with
 * a msg entry: 1 for success, -1 for cancel, otherwise the failure code.
 */
package com.lanrato.riversdk.core.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthCallback;
import com.lanrato.riversdk.core.auth.AuthAction;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.facebook.social.model.FriendInfo;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.share.award.AwardConfig;
import com.lanrato.riversdk.core.share.award.AwardShareHandler;
import com.lanrato.riversdk.core.share.platform.FacebookShareHandler;
import com.lanrato.riversdk.core.share.platform.PlatformShareHandler;
import com.lanrato.riversdk.core.social.SocialCallback;
import com.lanrato.riversdk.core.social.PlatformFactory;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 社交授权与分享管理类
 *
 * <p>供静态化的方法做集中处理，在本类中做相应逻辑的调用</p>
 */
public class SocialShareManager {
    private static final String TAG = "SocialShareManager";

    // 单例模式
    private static volatile SocialShareManager instance = null;

    /**
     * Registering the Facebook handler here means it exists before any initShareMaps call, and
     * initShareMaps never replaces it.
     */
    private SocialShareManager() {
        initDefaultPlatforms();
    }

    /**
     * Double-checked locking: the volatile instance field lets the unsynchronized first check see
     * a fully constructed object, and the lock ensures only one instance is built.
     */
    public static SocialShareManager getInstance() {
        if (instance == null) {
            synchronized (SocialShareManager.class) {
                if (instance == null) {
                    instance = new SocialShareManager();
                }
            }
        }

        return instance;
    }

    /**
     * 分享链接或图片
     *
     * @param activity
     * @param socialType     分享类型
     * @param desc
     * @param url            分享链接url
     * @param pictureUri     分享的图片
     * @param socialCallback 分享结果监听
     */
    public void shareLink(final Activity activity, SocialType socialType,
                          String desc, String url, Uri pictureUri,
                          final SDKCallback socialCallback) {
        //根据传入的站点类型，调用相应的处理方法
        PlatformShareHandler shareHandler = platformShares.get(socialType);
        // Types never registered through the constructor or initShareMaps have no handler and
        // throw here, before any callback is made.
        if (shareHandler == null) {
            throw new IllegalArgumentException("only support line,facebook,messenger,twitter and kakao.");
        }

        //调用相应site的分享处理
        if (StringUtils.isNotEmpty(url)) {
            // A non-empty url wins over pictureUri; the handler is recorded before sharing so a
            // result Activity returning later is routed to it by onActivityResult.
            pendingShare = shareHandler;
            shareHandler.shareLink(activity, desc, url, socialCallback);
        } else if (pictureUri != null) {
            pendingShare = shareHandler;
            shareHandler.shareImage(activity, desc, pictureUri, socialCallback);
        } else {
            // Neither url nor image given: failure with code 0 is reported without touching any
            // handler.
            notifyFailure(0,
                    ResourceUtils.getString(activity, "r1_social_invalid_params"), socialCallback);
        }
    }

    /**
     * Facebook登录，并获取好友邀请列表
     *
     * @param activity
     * @param socialCallback 结果回调
     */
    public void loginFacebook(final Activity activity, final SDKCallback socialCallback) {
        //创建授权处理类
        authHandler = new AuthAction().setPlatform(PlatformInfo.Platform.FACEBOOK);

        // The application context is captured for the callbacks instead of the Activity, which may
        // be gone by the time they fire.
        final Context appContext = activity.getApplicationContext();

        //设置授权回调
        authHandler.setCallback(new AuthCallback<Bundle>() {

            // Errors are treated as plain failures; the extras map is dropped.
            @Override
            public void onError(int errorCode, String errorMessage, Map map) {
                onFailure(errorCode, errorMessage);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                notifyFailure(errorCode, error, socialCallback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, socialCallback);
            }

            @Override
            public void onSuccess(Bundle result) {
                // A successful login is not reported yet: the login Bundle is kept and the friend
                // list is fetched, and only buildFriendsInfo calls socialCallback.
                fetchFacebookFriends(appContext, result, socialCallback);
            }
        }).authorize(activity, 2);

    }

    /**
     * 图文合并分享
     *
     * @param activity
     * @param shareAwardConfig 当前分享渠道是否允许上传图文合并类
     * @param awardInfo        图文合并分享参数封装类
     * @param socialType       分享类型
     * @param imageUri         分享图片uri
     * @param socialCallback   回调
     */
    public void shareImageWithAward(Activity activity, AwardConfig shareAwardConfig,
                                    ShareAwardInfo awardInfo, SocialType socialType,
                                    Uri imageUri, SDKCallback socialCallback) {

        // Unsupported types throw before any handler is looked up; a supported type with no
        // registered award handler returns without calling socialCallback.
        if (!shareAwardConfig.isSupported(socialType)) {
            throw new IllegalArgumentException("the social type " + socialType
                    + " is not supported to shareImageWithAward");
        }
        //调用相应site的分享处理
        AwardShareHandler shareHandler = awardShares.get(socialType);
        if (shareHandler != null) {
            // Remembered so onActivityResult and cleanup reach this handler.
            pendingAwardShare = shareHandler;
            shareHandler.share(activity, shareAwardConfig, awardInfo, imageUri, socialCallback);
        }
    }

    /**
     * Facebook邀请好友
     *
     * @param activity
     * @param socialCallback
     */
    public void inviteFacebookFriends(final Activity activity, String title, String msg, final SDKCallback socialCallback) {
        final Context appContext = activity.getApplicationContext();
        socialHandler.inviteFriends(activity, msg, title, null, new SocialCallback<Bundle>() {
            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> extras) {
                onFailure(errorCode, errorMessage);
            }

            @Override
            public void onFailure(int errorCode, String error) {
                notifyFailure(errorCode, error, socialCallback);
            }

            @Override
            public void onCancel() {
                notifyCancel(appContext, socialCallback);
            }

            @Override
            public void onSuccess(Bundle bundle) {
                Map<String, String> dataMap = new HashMap<>();

                String successMsg = ResourceUtils.getString(appContext, "r1_social_share_success");
                dataMap.put("msg", successMsg);
                // friendsId is added as a JSON array string only when the list is non-empty, e.g.
                // ["a","b"]; otherwise the map holds just msg.
                ArrayList<String> friendsId = bundle.getStringArrayList("friendsId");
                if (friendsId != null && friendsId.size()>0) {
                    dataMap.put("friendsId", GsonProvider.getGson().toJson(friendsId));
                }
                socialCallback.onResult(1, dataMap);
            }
        });
    }

    /**
     * 获取深度链接信息
     *
     * @param activity       调用的Activity
     * @param intent         携带deeplink Uri的Intent
     * @param callbackResult 内部回调callback
     */
    public void getDeeplink(Activity activity, Intent intent, ResultCallback<Map<String, String>> callbackResult) {
        if (intent == null) {
            callbackResult.onFailure(0,
                    ResourceUtils.getString(activity, "r1_get_deeplink_fail"));
            return;
        }

        // The intent's own data Uri takes precedence; the deep link URL stored in UserInformation
        // is the fallback.
        Uri uri = intent.getData();
        if (uri == null) {
            uri = Uri.parse(UserInformation.getInstance().getDeepLinkUrl());
        }

        if (uri != null) {
            Map<String, String> dataMap = new HashMap<>();
            String msg = ResourceUtils.getString(activity, "r1_get_deepklink_success");
            dataMap.put("msg", msg);
            dataMap.put("deeplink_url", uri.toString());
            // Success returns code 1 with the Uri's string form under deeplink_url.
            callbackResult.onSuccess(1, dataMap);
        } else {
            callbackResult.onFailure(0,
                    ResourceUtils.getString(activity, "r1_get_deeplink_fail"));
        }

    }

    //Facebook授权完成后获取好友列表，并封装成统一字符串返回
    private void fetchFacebookFriends(final Context context, final Bundle result, final SDKCallback socialCallback) {
        // With no platform handler nothing happens and socialCallback is never called.
        if (this.socialHandler != null) {
            socialHandler.getFriends(context, new SocialCallback<Bundle[]>() {
                @Override
                public void onError(int errorCode, String errorMessage, Map<String, Object> extras) {
                    onFailure(errorCode, errorMessage);
                }

                @Override
                public void onFailure(int errorCode, String error) {
                    notifyFailure(errorCode, error, socialCallback);
                }

                @Override
                public void onCancel() {
                    notifyCancel(context, socialCallback);
                }

                @Override
                public void onSuccess(Bundle[] bundles) {
                    buildFriendsInfo(context, result, bundles, socialCallback);
                }
            });
        }


    }

    //好友
    private void buildFriendsInfo(Context appContext, Bundle result, Bundle[] friendsBundle, SDKCallback socialCallback) {
        Map<String, String> dataMap = new HashMap<>();
        // Login fields are copied from the auth result Bundle; its name key is renamed fb_name in
        // the output map.
        dataMap.put("fbid", result.getString("fbid"));
        dataMap.put("accessToken", result.getString("accessToken"));
        dataMap.put("picture", result.getString("picture"));
        dataMap.put("fb_name", result.getString("name"));

        // A null or empty friend list still counts as success (code 1), only with a different msg;
        // friendsInfo is present only when at least one friend was returned.
        if (friendsBundle != null && friendsBundle.length > 0) {
            List<FriendInfo> friendsInfoList = new ArrayList<>();
            for (Bundle bundle : friendsBundle) {
                FriendInfo friendInfo = new FriendInfo();
                friendInfo.setInviteToken(bundle.getString("inviteToken"));
                friendInfo.setName(bundle.getString("name"));
                friendInfo.setPicture(bundle.getString("picture"));
                friendInfo.setFbid(bundle.getString("fbid"));
                friendsInfoList.add(friendInfo);
            }
            // Each friend becomes a FriendInfo serialized with Gson, so friendsInfo holds a JSON
            // array string.
            dataMap.put("friendsInfo", GsonProvider.getGson().toJson(friendsInfoList));
            String successMsg = ResourceUtils.getString(appContext, "r1_sdk_get_fb_friendinfo_success");
            dataMap.put("msg", successMsg);
            socialCallback.onResult(1, dataMap);
        } else {
            dataMap.put("msg", ResourceUtils.getString(appContext, "r1_sdk_fb_friendinfo_empty"));
            socialCallback.onResult(1, dataMap);
        }
    }

    private void notifyCancel(Context context, SDKCallback socialCallback) {
        String msg = ResourceUtils.getString(context, "r1_user_cancel");
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("msg", msg);
        // -1 marks cancellation across every flow in this class.
        socialCallback.onResult(-1, dataMap);
    }

    /**
     * The error code is passed through unchanged as the result code.
     */
    private void notifyFailure(int errorCode, String errorMessage, SDKCallback socialCallback) {
        Map<String, String> dataMap = new HashMap<>();
        dataMap.put("msg", errorMessage);
        socialCallback.onResult(errorCode, dataMap);
    }

    //--------------------初始化，清除和回调处理------------------//
    private PlatformFactory socialHandler;
    /**
     * Replaced on every loginFacebook call; only the latest authorization receives
     * onActivityResult and cleanup.
     */
    private AuthAction authHandler;
    private PlatformShareHandler pendingShare;
    private AwardShareHandler pendingAwardShare;

    /**
     * Facebook is the only entry after construction; initShareMaps adds the rest.
     */
    private EnumMap<SocialType, PlatformShareHandler> platformShares = new EnumMap<>(SocialType.class);
    /**
     * Empty until initShareMaps runs, so shareImageWithAward does nothing before then.
     */
    private EnumMap<SocialType, AwardShareHandler> awardShares = new EnumMap<>(SocialType.class);
    private boolean initialized;

    private void initDefaultPlatforms() {
        FacebookShareHandler facebookHandler = new FacebookShareHandler();
        socialHandler = facebookHandler.getPlatformFactory();
        platformShares.put(SocialType.FACEBOOK_TYPE, facebookHandler);
    }

    /**
     * Takes effect only on the first call; later calls are ignored. A FACEBOOK_TYPE entry in
     * platformShares is skipped so the constructor's handler stays, while every award handler is
     * copied as given.
     */
    public void initShareMaps(EnumMap<SocialType, PlatformShareHandler> platformShares, EnumMap<SocialType, AwardShareHandler> awardShares) {
        if (!initialized) {
            for (SocialType type : platformShares.keySet()) {
                if (type == SocialType.FACEBOOK_TYPE) {
                    continue;
                }
                this.platformShares.put(type, platformShares.get(type));
            }
            this.awardShares.putAll(awardShares);
            initialized = true;
        }
    }

    //释放指定API的资源
    public void cleanup(Context appContext) {
        // Each handler is destroyed and its reference cleared, so a later onActivityResult no
        // longer reaches it.
        if (this.authHandler != null) {
            this.authHandler.onDestroy(appContext);
            this.authHandler = null;
        }
        if (pendingShare != null) {
            this.pendingShare.onDestroy(appContext);
            this.pendingShare = null;
        }
        if (pendingAwardShare != null) {
            this.pendingAwardShare.onDestroy(appContext);
            this.pendingAwardShare = null;
        }
    }

    //回调给相关API
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // The result is offered to every handler still held, not only the one that started the
        // Activity.
        if (this.authHandler != null) {
            this.authHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (this.pendingShare != null) {
            pendingShare.onActivityResult(activity, requestCode, resultCode, data);
        }
        if (this.pendingAwardShare != null) {
            pendingAwardShare.onActivityResult(activity, requestCode, resultCode, data);
        }

    }
}

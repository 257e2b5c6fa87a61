/*
 * Routes each social request to the platform's SocialHandler, chosen by the id that a
 * PlatformFactory gives. Every public method runs the same steps: check that the factory is
 * non-null, check the Activity when one is passed, ask the SOCIAL checker to accept the platform
 * id, then fetch the handler and usually its PlatformConfig by that id and delegate. If any check
 * fails, the call does nothing and the listener never hears back. showSocialCenter is the one
 * method that supplies its own callback and shows toasts instead of reporting to the caller.
 */
package com.lanrato.riversdk.core.social;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.core.model.PlatformInfo.PlatformConfig;
import com.lanrato.riversdk.core.social.SocialCallback;
import com.lanrato.riversdk.core.social.ShareContent;
import com.lanrato.riversdk.core.social.PlatformFactory;

import java.lang.ref.WeakReference;
import java.util.Map;

import app.platform.component.ComponentRegistry;

/**
 * getChecker and the socialHandlers map are inherited from ComponentRegistry, not declared here;
 * both are looked up by the factory's platform id.
 */
public class SocialManager extends ComponentRegistry {

    /**
     * volatile makes sure a thread reading a non-null instance sees a fully built object under
     * double-checked locking.
     */
    private static volatile SocialManager instance;
    private SocialManager (){ }

    /**
     * Lazily creates the single instance. The outer check skips the lock once it exists; the inner
     * check stops a second instance when two threads pass the outer check together.
     */
    public static SocialManager getInstance() {
        if (instance == null) {
            synchronized (SocialManager.class) {
                if (instance == null) {
                    instance = new SocialManager();
                }
            }
        }
        return instance;
    }

    // share image
    public void shareImage(final Activity activity, final PlatformFactory platformFactory, final Uri imgUri, final SocialCallback<Bundle> listener) {
        // && short-circuits from left to right, so getPlatformId is never called on a null
        // factory. If any condition is false, the request is dropped without calling the listener.
        if(platformFactory != null && CommonUtils.isValidActivity(activity) && getChecker(ComponentType.SOCIAL).checked(platformFactory.getPlatformId())) {
            // Values are cast to SocialHandler. A handler that does not override shareImage only
            // logs a warning and never calls the listener.
            SocialHandler handler = (SocialHandler) socialHandlers.get(platformFactory.getPlatformId());
            // The config comes from the static PlatformInfo.configs map under the same platform id
            // as the handler.
            PlatformConfig platformConfig = PlatformInfo.configs.get(platformFactory.getPlatformId());
            handler.shareImage(activity, platformConfig, imgUri, listener);
        }
    }

    public void getInvitableFriendsInfo(Context context, PlatformFactory platformFactory, SocialCallback<Bundle[]> listener){
        // Takes a Context instead of an Activity, so there is no activity check, only the null
        // factory check and the platform check.
        if(platformFactory != null && getChecker(ComponentType.SOCIAL).checked(platformFactory.getPlatformId())) {
            SocialHandler handler = (SocialHandler) socialHandlers.get(platformFactory.getPlatformId());
            PlatformConfig platformConfig = PlatformInfo.configs.get(platformFactory.getPlatformId());
            handler.getInvitableFriendsInfo(context, platformConfig, listener);
        }
    }

    // share text
    public void shareText(final Activity activity, final PlatformFactory platformFactory, String text, final Uri imgUri, final SocialCallback<Bundle> listener) {
        // Same guard as shareImage; text and imgUri pass through to the handler unchanged.
        if(platformFactory != null && CommonUtils.isValidActivity(activity) && getChecker(ComponentType.SOCIAL).checked(platformFactory.getPlatformId())) {
            SocialHandler handler = (SocialHandler) socialHandlers.get(platformFactory.getPlatformId());
            PlatformConfig platformConfig = PlatformInfo.configs.get(platformFactory.getPlatformId());
            handler.shareText(activity, platformConfig, text, imgUri, listener);
        }
    }

    /**
     * Social module: share related content
     *
     * @param activity  call the action activity
     * @param platformFactory the platformFactory object
     * @param shareContent the shareContent object
     * @param listener the shareListener
     */
    public void shareContent(final Activity activity, final PlatformFactory platformFactory, ShareContent shareContent, final SocialCallback<Bundle> listener) {
        // The ShareContent is handed over as is; each handler decides which of its fields it uses.
        if(platformFactory != null && CommonUtils.isValidActivity(activity) && getChecker(ComponentType.SOCIAL).checked(platformFactory.getPlatformId())) {
            SocialHandler handler = (SocialHandler) socialHandlers.get(platformFactory.getPlatformId());
            PlatformConfig config = PlatformInfo.configs.get(platformFactory.getPlatformId());
            handler.shareContent(activity, config, shareContent, listener);
        }
    }

    /**
     * Social module: get a batch of game friends information
     *
     * @param context app context
     * @param platformFactory the platformFactory object
     * @param listener the result listener
     */
    public void getInGameFriendsInfo(Context context, PlatformFactory platformFactory, SocialCallback<Bundle[]> listener){
        // Like getInvitableFriendsInfo, this skips the activity check; results come back as a
        // Bundle array through the listener.
        if(platformFactory != null && getChecker(ComponentType.SOCIAL).checked(platformFactory.getPlatformId())) {
            SocialHandler mHandler = (SocialHandler) socialHandlers.get(platformFactory.getPlatformId());
            PlatformConfig config = PlatformInfo.configs.get(platformFactory.getPlatformId());
            mHandler.getInGameFriendsInfo(context, config, listener);
        }
    }

    /**
     * Social module: invite in-game friends
     *
     * @param activity call the action activity
     * @param platformFactory the platformFactory object
     * @param msg invite message
     * @param title invite title
     * @param friendsInviteToken the friendsInviteToken
     * @param listener the result listener
     */
    public void inviteFriends(Activity activity, PlatformFactory platformFactory, String msg, String title, String[] friendsInviteToken, SocialCallback<Bundle> listener) {
        // The token array is passed on without checks; an empty or null array is left to the
        // handler.
        if(platformFactory != null && CommonUtils.isValidActivity(activity) && getChecker(ComponentType.SOCIAL).checked(platformFactory.getPlatformId())) {
            SocialHandler handler = (SocialHandler) socialHandlers.get(platformFactory.getPlatformId());
            PlatformConfig config = PlatformInfo.configs.get(platformFactory.getPlatformId());
            handler.inviteFriends(activity, config, msg, title, friendsInviteToken, listener);
        }
    }

    public void sendGift(Activity activity, PlatformFactory platformFactory, String msg, String title, String objectId, String[] friendsIds, SocialCallback<Bundle> listener) {
        // Same guard as inviteFriends; objectId and friendsIds go straight to the handler's
        // sendGift.
        if(platformFactory != null && CommonUtils.isValidActivity(activity) && getChecker(ComponentType.SOCIAL).checked(platformFactory.getPlatformId())) {
            SocialHandler mHandler = (SocialHandler) socialHandlers.get(platformFactory.getPlatformId());
            PlatformConfig config = PlatformInfo.configs.get(platformFactory.getPlatformId());
            mHandler.sendGift(activity, config, msg, title, objectId, friendsIds, listener);
        }
    }

    /**
     * social center module
     *
     * @param activity  call the action activity
     * @param platformFactory the platformFactory object
     */
    public void showSocialCenter(Activity activity, PlatformFactory platformFactory) {
        // The factory and activity are checked before the weak reference is made; the platform
        // check runs inside.
        if(platformFactory != null && CommonUtils.isValidActivity(activity)) {
            // The callback keeps only a weak reference, so it does not hold the activity alive;
            // get() returns null once the activity has been collected.
            final WeakReference<Activity> activityRef = new WeakReference<Activity>(activity);
            if (getChecker(ComponentType.SOCIAL).checked(platformFactory.getPlatformId())){
                SocialHandler mHandler = (SocialHandler) socialHandlers.get(platformFactory.getPlatformId());
                PlatformConfig config = PlatformInfo.configs.get(platformFactory.getPlatformId());
                // The caller passes no listener, so this callback is the only one; results show up
                // as toasts, not as return data.
                mHandler.showSocialCenter(activity, config, new SocialCallback<Bundle>() {
                    // Success is ignored: nothing is shown and the result Bundle is dropped.
                    @Override
                    public void onSuccess(Bundle resultData) {

                    }

                    @Override
                    public void onFailure(int errorCode, String message) {
                        // Shows the handler's failure message on the activity, if it is still
                        // referenced.
                        ToastUtil.toastByData(activityRef.get(), message);
                    }

                    @Override
                    public void onError(int errorCode, String message, Map<String, Object> datas) {
                        // Errors show only the message; the error code and extra data map are not
                        // used.
                        ToastUtil.toastByData(activityRef.get(), message);
                    }

                    @Override
                    public void onCancel() {
                        // Cancellation shows the fixed text "user cancel!", not a message from the
                        // handler.
                        ToastUtil.toastByData(activityRef.get(), "user cancel!");
                    }
                });
            }
        }
    }

    /**
     * Social module: upload file
     *
     * @param activity  call the action activity
     * @param filePath uploading file path
     * @param platformFactory the platformFactory object
     * @param listener the result listener
     */
    public void uploadFile2PlatServer(Activity activity, String filePath, PlatformFactory platformFactory, final SocialCallback<Bundle> listener) {
        // The parameter order differs from the other methods: filePath comes before the factory,
        // while the handler gets config before filePath.
        if(platformFactory != null && CommonUtils.isValidActivity(activity) &&  getChecker(ComponentType.SOCIAL).checked(platformFactory.getPlatformId()) ) {
            SocialHandler handler = (SocialHandler) socialHandlers.get(platformFactory.getPlatformId());
            PlatformConfig config = PlatformInfo.configs.get(platformFactory.getPlatformId());
            handler.uploadFile2PlatServer(activity, config, filePath, listener);
        }
    }

    /**
     *
     * @see Activity#onActivityResult(int, int, Intent)
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data, PlatformFactory platformFactory) {
        // No config is fetched here; the handler gets only the activity and the result values. The
        // base SocialHandler ignores them unless a subclass overrides onActivityResult.
        if(platformFactory != null && getChecker(ComponentType.SOCIAL).checked(platformFactory.getPlatformId())) {
            SocialHandler handler = (SocialHandler) socialHandlers.get(platformFactory.getPlatformId());
            handler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Only the Context reaches the handler, without a config. The base onInit is empty, so this
     * has an effect only for handlers that override it.
     */
    public void onInit(Context application, PlatformFactory platformFactory) {
        if(platformFactory != null && getChecker(ComponentType.SOCIAL).checked(platformFactory.getPlatformId())) {
            SocialHandler mHandler = (SocialHandler) socialHandlers.get(platformFactory.getPlatformId());
            mHandler.onInit(application);
        }
    }

}

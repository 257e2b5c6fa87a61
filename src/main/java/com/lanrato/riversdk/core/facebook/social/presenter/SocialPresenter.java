/*
 * Facebook social entry point that ties login, sharing, friend lists, invites and an FAQ dialog to
 * one Facebook auth action and one Facebook platform object, both made in the constructor. Each
 * call maps its input onto the platform layer and turns platform callbacks into ResultCallback
 * calls. Success is reported with code 1, errors and failures keep their code and message, and
 * cancel becomes a failure with code -1 and a localized message. Invites run in two steps: the
 * platform dialog first, then a request sent through the social client. Activity results and
 * destroy are forwarded to the auth action and the Facebook platform.
 */
package com.lanrato.riversdk.core.facebook.social.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthCallback;
import com.lanrato.riversdk.core.auth.AuthAction;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.facebook.social.client.FbSocialClient;
import com.lanrato.riversdk.core.facebook.social.model.FbShareContent;
import com.lanrato.riversdk.core.facebook.social.model.FriendInfo;
import com.lanrato.riversdk.core.facebook.social.view.QuestionDialog;
import com.lanrato.riversdk.core.LoginPlatformBase;
import com.lanrato.riversdk.core.social.PlatformFactory;
import com.lanrato.riversdk.core.social.SocialCallback;
import com.lanrato.riversdk.core.social.ShareContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SocialPresenter implements LoginPlatformBase {
    public static final String TAG = "SocialPresenter";

    /**
     * Made once for Facebook and used by every call except lineShare, which builds its own LINE
     * platform.
     */
    private PlatformFactory platformFactory;
    private FbSocialClient fbSocialClient;
    private AuthAction authAction;


    public SocialPresenter (Bundle extraBundle) {
        this.fbSocialClient = new FbSocialClient (extraBundle);
        authAction = new AuthAction ().create (PlatformInfo.Platform.FACEBOOK);
        platformFactory = new PlatformFactory ().create (PlatformInfo.Platform.FACEBOOK);
    }


    /**
     * PlatformInfo.init runs right after login is started, not after login succeeds; the login
     * result arrives through resultCallback.
     */
    public void init(Activity activity, ResultCallback<Bundle> resultCallback) {
        login (activity, resultCallback);
        PlatformInfo.init ();
    }

    /**
     * Shows the dialog only when the activity is usable and both question and answer are
     * non-empty; otherwise it does nothing and reports nothing.
     */
    public void openFaq (Activity activity, String question, String answer) {
        LogHelper.i (TAG, "openFaq title = " + question + " content = " + answer);
        if (CommonUtils.isValidActivity (activity) && StringUtils.isNotEmpty (question) && StringUtils.isNotEmpty (answer)) {
            QuestionDialog questionDialog = new QuestionDialog (activity, question, answer);
            questionDialog.show ();
        }
    }

    /**
     * Copies FbShareContent into ShareContent (content becomes description, link becomes
     * contentUrl) and shares through the Facebook platform. With an unusable activity or null
     * content nothing runs, and rcb is never called. On success rcb gets the post id from the
     * result bundle, or an empty string when the bundle has none.
     */
    public void fbShare (final Activity activity, FbShareContent fbContent,
                         final ResultCallback<String> rcb) {

        LogHelper.i (TAG, "fbShare content = " + (null == (fbContent) ? "null" : fbContent.toString ()));

        if (CommonUtils.isValidActivity (activity) && null != (fbContent)) {

            // The application context, not the activity, is captured for building the cancel
            // message inside the callback.
            final Context appContext = activity.getApplicationContext ();

            ShareContent shareContent = new ShareContent ();
            shareContent.title = fbContent.getTitle ();
            shareContent.description = fbContent.getContent ();
            shareContent.imageUrl = fbContent.getImageUrl ();
            shareContent.contentUrl = fbContent.getLink ();

            platformFactory.share (activity, shareContent, new SocialCallback<Bundle> () {

                @Override
                public void onSuccess(Bundle data) {
                    if (null != (rcb)) {
                        rcb.onSuccess (1, data.getString ("postId", ""));
                    }
                }

                @Override
                public void onCancel() {
                    notifyCancel (appContext, rcb);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> errorMap) {
                    notifyFailure (code, msg, rcb);
                }

                @Override
                public void onFailure(int code, String msg) {
                    notifyFailure (code, msg, rcb);
                }
            });
        }
    }

    /**
     * Same mapping as fbShare, but shared through a LINE platform made for this call only and not
     * kept in a field. Success reports true rather than an id.
     */
    public void lineShare (final Activity activity, FbShareContent fbContent, final ResultCallback<Boolean> rcb) {
        LogHelper.i (TAG, "lineShare content = " + (null == (fbContent) ? "null" : fbContent.toString ()));

        if (CommonUtils.isValidActivity (activity) && null != (fbContent)) {

            final Context appContext = activity.getApplicationContext ();

            ShareContent shareContent = new ShareContent ();
            shareContent.title = fbContent.getTitle ();
            shareContent.description = fbContent.getContent ();
            shareContent.imageUrl = fbContent.getImageUrl ();
            shareContent.contentUrl = fbContent.getLink ();

            PlatformFactory platformFactory = new PlatformFactory ();

            platformFactory.create (PlatformInfo.Platform.LINE).share (activity, shareContent, new SocialCallback<Bundle> () {

                @Override
                public void onSuccess(Bundle data) {
                    if (null != (rcb)) {
                        rcb.onSuccess (1, true);
                    }
                }

                @Override
                public void onCancel() {
                    notifyCancel (appContext, rcb);
                }

                @Override
                public void onError(int code, String msg, Map<String, Object> data) {
                    // Errors are routed through onFailure, so they reach rcb the same way failures
                    // do.
                    onFailure (code, msg);
                }

                @Override
                public void onFailure(int code, String msg) {
                    notifyFailure (code, msg, rcb);
                }
            });
        }

    }

    /**
     * Loads friends who can be invited and turns each bundle into a FriendInfo holding its invite
     * token, name and picture. Cancel, error and failure all reach rcb as failures.
     */
    public void getInvitableFriends (final Activity activity, final ResultCallback<List<FriendInfo>> rcb) {
        final Context appContext = activity.getApplicationContext ();

        platformFactory.getInvitableFriends (activity.getApplicationContext (),
                new SocialCallback<Bundle[]>() {
                    @Override
                    public void onSuccess(Bundle[] rawObject) {
                        // A null or empty result is reported as success with an empty list.
                        if (null != (rawObject) && rawObject.length > 0) {

                            List<FriendInfo> friendInfoList = new ArrayList<FriendInfo> ();

                            for (Bundle eachBundle : rawObject) {
                                FriendInfo friendInfo = new FriendInfo ();

                                friendInfo.setInviteToken (eachBundle.getString ("inviteToken"));
                                friendInfo.setName (eachBundle.getString ("name"));
                                friendInfo.setPicture (eachBundle.getString ("picture"));

                                friendInfoList.add (friendInfo);
                            }

                            rcb.onSuccess (1, friendInfoList);
                        } else if (null != (rcb)) {
                            rcb.onSuccess (1, new ArrayList<FriendInfo> ());
                        }
                    }

                    @Override
                    public void onCancel() {
                        notifyCancel (appContext, rcb);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> errorMap) {
                        notifyFailure (code, msg, rcb);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        notifyFailure (code, msg, rcb);
                    }

                });
    }

    /**
     * Same flow as getInvitableFriends, except each FriendInfo gets the friend's fbid instead of
     * an invite token.
     */
    public void getFriends (final Activity activity, final ResultCallback<List<FriendInfo>> rcb) {
        final Context appContext = activity.getApplicationContext ();

        platformFactory.getFriends (appContext, new SocialCallback<Bundle[]>() {
            @Override
            public void onSuccess(Bundle[] rawObject) {
                // As with invitable friends, an empty list is reported as success with an empty list.
                if (null != (rawObject) && rawObject.length > 0) {

                    List<FriendInfo> friendInfoList = new ArrayList<FriendInfo> ();

                    for (Bundle eachBundle : rawObject) {
                        FriendInfo friendInfo = new FriendInfo ();

                        friendInfo.setFbid (eachBundle.getString ("fbid"));
                        friendInfo.setName (eachBundle.getString ("name"));
                        friendInfo.setPicture (eachBundle.getString ("picture"));

                        friendInfoList.add (friendInfo);
                    }

                    rcb.onSuccess (1, friendInfoList);
                } else if (null != (rcb)) {
                    rcb.onSuccess (1, new ArrayList<FriendInfo> ());
                }
            }

            @Override
            public void onCancel() {
                notifyCancel (appContext, rcb);
            }

            @Override
            public void onError(int code, String msg, Map<String, Object> errorMap) {
                notifyFailure (code, msg, rcb);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyFailure (code, msg, rcb);
            }
        });
    }

    /**
     * Opens the platform invite dialog for the given tokens. On success it passes the returned
     * request id and invited friend ids to sendInvite, which sends them with data through the
     * social client. rcb is handed on to that request for the final result.
     */
    public void inviteFriends (final Activity activity, String title, String content, List<String> tokenList, final Bundle data,
                               final ResultCallback<JSONObject> rcb) {

        final Context appContext = activity.getApplicationContext ();

        platformFactory.invite (activity,
                content,
                title, tokenList.toArray (new String[0]),
                new SocialCallback<Bundle> () {
                    @Override
                    public void onSuccess(Bundle bundle) {
                        String requestId = bundle.getString ("request");
                        ArrayList<String> toList = bundle.getStringArrayList ("friendsId");

                        sendInvite (activity, requestId, toList, data, rcb);
                    }

                    @Override
                    public void onCancel() {
                        notifyCancel (appContext, rcb);
                    }

                    @Override
                    public void onError(int code, String msg, Map<String, Object> errorMap) {
                        notifyFailure (code, msg, rcb);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        notifyFailure (code, msg, rcb);
                    }
                });
    }


    /**
     * Forwards the result to both the auth action and the Facebook platform so whichever one
     * started the activity can handle it. Each forward is guarded by its own null check.
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (null != (authAction)) {
            authAction.onActivityResult (activity, requestCode, resultCode, data);
        }

        if (null != platformFactory) {
            platformFactory.onActivityResult (activity, requestCode, resultCode, data);
        }
    }

    /**
     * No work is needed at these lifecycle stages; only activity results and destroy are
     * forwarded.
     */
    @Override
    public void onCreate(Activity activity) {

    }

    @Override
    public void onRestart(Activity activity) {

    }

    @Override
    public void onStart(Activity activity) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStop(Activity activity) {

    }

    /**
     * Releases both the auth action and the Facebook platform with the application context.
     */
    @Override
    public void onDestroy(Activity activity) {

        if (null != (authAction)) {
            authAction.onDestroy (activity.getApplicationContext ());
        }

        if (null != platformFactory) {
            platformFactory.onDestroy (activity.getApplicationContext ());
        }
    }

    /**
     * Finishes only a non-null activity that is not already finishing, so repeated calls do
     * nothing extra.
     */
    public void finishActivity (Activity activity) {
        if (null != (activity) && !activity.isFinishing ()) {
            activity.finish ();
        }
    }

    /**
     * Calls start with 1, registers the callback, then calls start again with 2 on the object
     * setCallback returns, so the callback is in place before that second start. On success the
     * auth bundle goes to resultCallback unchanged, with code 1.
     */
    private void login (Activity activity, final ResultCallback<Bundle> resultCallback) {

        final Context appContext = activity.getApplicationContext ();

        authAction.start (activity, 1);
        authAction.setCallback (new AuthCallback<Bundle> () {
            @Override
            public void onSuccess(Bundle data) {
                if (null != (resultCallback)) {
                    resultCallback.onSuccess (1, data);
                }
            }

            @Override
            public void onCancel() {
                notifyCancel (appContext, resultCallback);
            }

            @Override
            public void onError(int code, String msg, Map extra) {
                notifyFailure (code, msg, resultCallback);
            }

            @Override
            public void onFailure(int code, String msg) {
                notifyFailure (code, msg, resultCallback);
            }
        }).start (activity, 2);
    }


    /**
     * Joins the friend ids into one comma-separated string and sends it, with the request id and
     * data, through the social client, which receives rcb for the result. For example, ids 111 and
     * 222 give "111,222".
     */
    private void sendInvite (Activity activity, String requestId, List<String> toList, final Bundle data, final ResultCallback<JSONObject> rcb) {
        StringBuilder sb = new StringBuilder ();
        // A null list is treated as empty, so no ids are appended.
        for (String each : null == toList ? new ArrayList<String> () : toList) {
            sb.append (each);
            sb.append (",");
        }

        // Removes the trailing comma. An empty or null toList gives an empty string.
        final String toString = sb.length () > 0 ? sb.substring (0, sb.length () - 1) : "";

        fbSocialClient.sendRequest (activity, requestId, toString, data, rcb);
    }


    /**
     * The raw ResultCallback type lets one helper serve callbacks of every result type; a null
     * callback is skipped.
     */
    private void notifyFailure (int code, String message, ResultCallback rcb) {
        if (null != (rcb)) {
            rcb.onFailure (code, message);
        }
    }

    /**
     * Cancel is reported through onFailure with code -1 and the localized cancel string, not
     * through a separate method; a null callback is skipped.
     */
    private void notifyCancel (Context context, ResultCallback rcb) {
        if (null != (rcb)) {
            rcb.onFailure (-1, ResourceUtils.getString (context, "i1_sdk_fb_social_cancel"));
        }
    }
}

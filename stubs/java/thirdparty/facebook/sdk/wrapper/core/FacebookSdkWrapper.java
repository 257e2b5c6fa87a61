// Stand-in for the Facebook SDK wrapper: login, share dialogs, friend lists and game requests.
// Login returns the account the stand-in was given with setAccount, as the real SDK does once the
// user has logged in; without one the login is cancelled. Share dialogs report the share done,
// with a post id derived from the content given (postIdFor). The game request dialog sends to the
// ids given, else to every invitable friend, and is cancelled when there is no one to send to; the
// gift dialog ends cancelled. Friend lists need a logged-in user and are the lists given with
// setFriends, empty unless set. The start sets them through system properties:
// standin.facebook.account=NAME (user id fb-NAME) and standin.facebook.friends=fbid:name,fbid:name
// (each friend both in game and invitable, with its fbid as invite token). debugToken stands in for
// Facebook's token check that the game server makes.
package thirdparty.facebook.sdk.wrapper.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookSdkWrapper {

    public interface ResultCallback<T> {
        void onCancel();

        void onFailed(int errCode, String errMsg);

        void onSuccess(T result);
    }

    private static final int ERROR_NOT_LOGGED_IN = 190;
    private static final int ERROR_INVALID_CONTENT = 100;

    private static volatile String accountUserId;
    private static volatile String accountToken;
    private static volatile String accountName;
    /** The users the access tokens logins handed out belong to (userId, name), by token. */
    private static final Map<String, Bundle> issued = new ConcurrentHashMap<>();
    private static volatile Bundle[] inGameFriends = new Bundle[0];
    private static volatile Bundle[] invitableFriends = new Bundle[0];

    static {
        String account = System.getProperty("standin.facebook.account", "");
        if (!account.isEmpty()) {
            setAccount("fb-" + account, "fb-token-" + account, account);
        }
        String friends = System.getProperty("standin.facebook.friends", "");
        if (!friends.isEmpty()) {
            ArrayList<Bundle> list = new ArrayList<>();
            for (String friend : friends.split(",")) {
                String[] parts = (friend + ":").split(":", -1);
                Bundle bundle = new Bundle();
                bundle.putString("fbid", parts[0]);
                bundle.putString("inviteToken", parts[0]);
                bundle.putString("name", parts[1]);
                list.add(bundle);
            }
            Bundle[] all = list.toArray(new Bundle[0]);
            setFriends(all, all);
        }
    }

    /**
     * The user (userId, name) an access token was handed out to, or null for a token no login
     * returned (the check Facebook's debug_token makes for the game server).
     */
    public static Bundle debugToken(String accessToken) {
        return accessToken == null ? null : issued.get(accessToken);
    }

    /**
     * The post id the share dialogs report for a content: "post_" and the first 16 hex digits of
     * the MD5 of its text.
     */
    public static String postIdFor(Object content) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(content).getBytes(StandardCharsets.UTF_8));
            return "post_" + String.format("%032x", new BigInteger(1, digest)).substring(0, 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The account logins return from now on; a null user id makes them cancelled.
     */
    public static void setAccount(String userId, String accessToken, String name) {
        accountUserId = userId;
        accountToken = accessToken;
        accountName = name;
    }

    /**
     * The friend lists returned to a logged-in user: each Bundle one friend (id, name...).
     */
    public static void setFriends(Bundle[] inGame, Bundle[] invitable) {
        inGameFriends = inGame == null ? new Bundle[0] : inGame;
        invitableFriends = invitable == null ? new Bundle[0] : invitable;
    }

    public void init(Context context) {
    }

    /**
     * Logs in; the result holds userId and accessToken, and name when justUserInfo asks for the
     * user's profile.
     */
    public void login(Activity activity, boolean justUserInfo, int loginBehavior, ResultCallback<Bundle> callback) {
        String userId = accountUserId;
        if (userId == null) {
            callback.onCancel();
            return;
        }
        AccessToken token = new AccessToken(accountToken);
        AccessToken.setCurrentAccessToken(token);
        Bundle user = new Bundle();
        user.putString("userId", userId);
        user.putString("name", accountName);
        if (accountToken != null) {
            issued.put(accountToken, user);
        }
        Bundle result = new Bundle();
        result.putString("userId", userId);
        result.putString("accessToken", token.getToken());
        if (justUserInfo) {
            result.putString("fbid", userId);
            result.putString("name", accountName);
        }
        callback.onSuccess(result);
    }

    public void logout() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void shareLink(Activity activity, Object content, ResultCallback<String> callback) {
        callback.onSuccess(postIdFor(content));
    }

    public void shareOpenGraph(Activity activity, Object content, ResultCallback<String> callback) {
        callback.onSuccess(postIdFor(content));
    }

    public void sharePhoto(Activity activity, Uri imageUri, ResultCallback<Bundle> callback) {
        if (imageUri == null) {
            callback.onFailed(ERROR_INVALID_CONTENT, "Cannot share a photo without an image");
            return;
        }
        Bundle result = new Bundle();
        result.putString("postId", postIdFor(imageUri));
        callback.onSuccess(result);
    }

    public void getInGameFriends(ResultCallback<Bundle[]> callback) {
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onFailed(ERROR_NOT_LOGGED_IN, "not logged in to Facebook");
            return;
        }
        callback.onSuccess(inGameFriends);
    }

    public void getInvitableFriends(ResultCallback<Bundle[]> callback) {
        if (AccessToken.getCurrentAccessToken() == null) {
            callback.onFailed(ERROR_NOT_LOGGED_IN, "not logged in to Facebook");
            return;
        }
        callback.onSuccess(invitableFriends);
    }

    public void inviteFriends(Activity activity, String message, String title, String[] playerIds, ResultCallback<Bundle> callback) {
        ArrayList<String> to = new ArrayList<>();
        if (playerIds != null && playerIds.length > 0) {
            for (String id : playerIds) {
                to.add(id);
            }
        } else {
            for (Bundle friend : invitableFriends) {
                to.add(friend.getString("inviteToken"));
            }
        }
        if (to.isEmpty()) {
            callback.onCancel();
            return;
        }
        Bundle result = new Bundle();
        result.putString("request", postIdFor(title + "\n" + message + "\n" + to).replace("post_", "request_"));
        result.putStringArrayList("friendsId", to);
        callback.onSuccess(result);
    }

    public void sendGift(Activity activity, String message, String title, String objectId, String[] playerIds, ResultCallback<Bundle> callback) {
        callback.onCancel();
    }
}

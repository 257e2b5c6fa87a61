// Stand-in for the Facebook SDK wrapper: login, share dialogs, friend lists and game requests.
// Login returns the account the stand-in was given with setAccount, as the real SDK does once the
// user has logged in; without one the login is cancelled. Dialogs (share, invite, gift) end
// cancelled, as when the user closes them. Friend lists need a logged-in user and are the lists
// given with setFriends, empty unless set. The system property standin.facebook.account=NAME gives
// an account named NAME from the start (for `./start`); debugToken stands in for Facebook's token
// check that the game server makes.
package thirdparty.facebook.sdk.wrapper.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.facebook.AccessToken;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FacebookSdkWrapper {

    public interface ResultCallback<T> {
        void onCancel();

        void onFailed(int errCode, String errMsg);

        void onSuccess(T result);
    }

    private static final int ERROR_NOT_LOGGED_IN = 190;

    private static final String START_ACCOUNT = System.getProperty("standin.facebook.account");
    private static volatile String accountUserId = START_ACCOUNT == null || START_ACCOUNT.isEmpty() ? null : "fb-" + START_ACCOUNT;
    private static volatile String accountToken = "fb-token-" + START_ACCOUNT;
    private static volatile String accountName = START_ACCOUNT;
    /** The users the access tokens logins handed out belong to (userId, name), by token. */
    private static final Map<String, Bundle> issued = new ConcurrentHashMap<>();
    private static volatile Bundle[] inGameFriends = new Bundle[0];
    private static volatile Bundle[] invitableFriends = new Bundle[0];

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

    /**
     * The user (userId, name) an access token was handed out to, or null for a token no login
     * returned (the check Facebook's debug_token makes for the game server).
     */
    public static Bundle debugToken(String accessToken) {
        return accessToken == null ? null : issued.get(accessToken);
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
        AccessToken token = new AccessToken(accountToken, userId);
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
        callback.onCancel();
    }

    public void shareOpenGraph(Activity activity, Object content, ResultCallback<String> callback) {
        callback.onCancel();
    }

    public void sharePhoto(Activity activity, Uri imageUri, ResultCallback<Bundle> callback) {
        callback.onCancel();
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
        callback.onCancel();
    }

    public void sendGift(Activity activity, String message, String title, String objectId, String[] playerIds, ResultCallback<Bundle> callback) {
        callback.onCancel();
    }
}

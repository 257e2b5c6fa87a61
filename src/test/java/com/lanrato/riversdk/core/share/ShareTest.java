/*
 * Exercises sharing, share awards, friend info and invites as a game would, through MainActivity's
 * Unity-facing methods and RiverSDKApi calls. setUp resets the Facebook wrapper's account and
 * friends, builds the activity, clears queued Unity messages, calls the private SDKInit by
 * reflection, waits for OnSDKInit and logs in user 1001, so each test starts signed in. Results
 * come back either as Unity messages, read by unityMessage(), or through SDKCallback, collected by
 * Result.
 */
package com.lanrato.riversdk.core.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.global.webview.GameRun;
import com.lanrato.riversdk.host.ShareEndpoints;
import com.lanrato.riversdk.host.StandInServer;
import com.unity3d.player.UnityPlayer;
import com.xm5.myapplication.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import thirdparty.facebook.sdk.wrapper.core.FacebookSdkWrapper;

/**
 * Sharing, share awards and the Facebook friend features, through MainActivity and RiverSDKApi as
 * the game calls them, against the server stand-in and the Facebook SDK stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private StandInServer server;
    private MainActivity activity;

    /** One SDK callback's result: its code and map. */
    private static class Result implements SDKCallback {
        /**
         * Keeps the first result only; compareAndSet ignores any later callback, so a test sees
         * one fixed code and map.
         */
        final AtomicReference<Object[]> value = new AtomicReference<>();

        @Override
        public void onResult(int code, Map<String, String> map) {
            value.compareAndSet(null, new Object[]{code, map});
        }

        int code() {
            // Both code() and map() block until the callback fires or 20 s pass.
            return (Integer) await()[0];
        }

        @SuppressWarnings("unchecked")
        Map<String, String> map() {
            return (Map<String, String>) await()[1];
        }

        private Object[] await() {
            long deadline = System.currentTimeMillis() + 20000;
            while (value.get() == null && System.currentTimeMillis() < deadline) {
                // Main-looper tasks run only when idled under Robolectric, so the wait pumps it
                // each round.
                ShadowLooper.idleMainLooper();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // With no result by the deadline the test fails here instead of casting null.
            assertNotNull("no callback", value.get());
            return value.get();
        }
    }

    @Before
    public void startGame() throws Exception {
        server = StandInServer.start();
        // Clears any account or friend lists an earlier test set; these are set through static
        // calls and so carry over between tests.
        FacebookSdkWrapper.setAccount(null, null, null);
        FacebookSdkWrapper.setFriends(null, null);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drops messages sent while the activity started, so unityMessage sees only later ones.
        UnityPlayer.takeMessages();
        // Unity calls it by name.
        java.lang.reflect.Method init = MainActivity.class.getDeclaredMethod("SDKInit");
        init.setAccessible(true);
        init.invoke(activity);
        // Waits for init to be reported before logging in.
        unityMessage("OnSDKInit");
        GameRun.logIn("1001", "tok1001");
    }

    /** The first Unity message whose method or "func" is name, waiting for it. */
    private JSONObject unityMessage(String name) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < deadline) {
            for (String[] m : UnityPlayer.takeMessages()) {
                // Each entry has the method name in slot 1 and a JSON payload in slot 2; a match
                // is either that method name or a "func" field in the payload.
                JSONObject message = new JSONObject(m[2]);
                if (name.equals(m[1]) || name.equals(message.optString("func"))) {
                    return message;
                }
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        throw new AssertionError("no Unity message " + name);
    }

    private String string(String name) {
        // Looks the string resource up by name, so the expected text comes from the app's own
        // resources.
        return activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
    }

    private Uri picture(String name) throws Exception {
        File file = new File(activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes the file name as its content, so the file exists with a few bytes.
            out.write(name.getBytes());
        }
        return Uri.fromFile(file);
    }

    @Test
    public void gameSharesAPictureToFacebook() throws Exception {
        // Passes a JSON string as the game would; the result arrives as the OnSDKShareImage Unity
        // message with code 1.
        activity.SDKShareToSocialAPP("{\"url\":\"https://cdn.example/shot.png\"}");
        JSONObject message = unityMessage("OnSDKShareImage");
        assertEquals(1, message.getInt("code"));
    }

    @Test
    public void shareToAnotherAppCarriesTheLinkGivenAndReportsItsPost() {
        Result link = new Result();
        // Messenger share with a link and no picture; the post id must be the one
        // FacebookSdkWrapper derives for that link.
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.MESSENGER_TYPE, "Come play",
                "https://game.example/invite?from=1001", null, link);
        assertEquals(1, link.code());
        assertEquals(FacebookSdkWrapper.postIdFor("https://game.example/invite?from=1001"), link.map().get("postId"));

        Result nothing = new Result();
        // Neither link nor picture: fails with code 0 and the invalid-params text.
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "Come play", null, null, nothing);
        assertEquals(0, nothing.code());
        assertEquals(string("r1_social_invalid_params"), nothing.map().get("msg"));
    }

    @Test
    public void shareAwardIsGrantedForThePostOfThePicture() throws Exception {
        Uri shot = picture("award.png");
        Result first = new Result();
        // Award share with server s1, role r1 and role name Hero; the server's record must carry
        // the post id for the picture and the logged-in account.
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "award-7", shot, "s1", "r1", "Hero", first);
        assertEquals(first.map().get("msg"), 1, first.code());
        assertEquals("award award-7 granted to Hero", first.map().get("msg"));
        // Takes the first award the server stored.
        Map<String, String> award = server.share.awards.values().iterator().next();
        assertEquals(FacebookSdkWrapper.postIdFor(shot), award.get("postId"));
        assertEquals("1001@mail.example", award.get("loginAccount"));

        Result missing = new Result();
        // A picture file that was never written fails with code 0 and the file-not-exists text.
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.FACEBOOK_TYPE, "award-7",
                Uri.fromFile(new File(activity.getCacheDir(), "gone.png")), "s1", "r1", "Hero", missing);
        assertEquals(0, missing.code());
        assertEquals(string("r1_sdk_file_not_exists"), missing.map().get("msg"));

        Result kakaoMissing = new Result();
        // The same missing file on Kakao fails too; only the code is checked.
        RiverSDKApi.getInstance().sqSDKShareToSocialAPP(activity, SocialType.KAKAO_TYPE, "award-7",
                Uri.fromFile(new File(activity.getCacheDir(), "gone.png")), "s1", "r1", "Hero", kakaoMissing);
        assertEquals(0, kakaoMissing.code());
    }

    @Test
    public void friendInfoBindsTheFacebookFriends() throws Exception {
        FacebookSdkWrapper.setAccount("fb-9", "token-9", "Ann");
        Bundle bob = new Bundle();
        bob.putString("fbid", "fb-2");
        bob.putString("name", "Bob");
        // One friend in the first list; the second list, the invitable friends, is null.
        FacebookSdkWrapper.setFriends(new Bundle[]{bob}, null);
        Result friends = new Result();
        RiverSDKApi.getInstance().sqSDKFBInGameFriendInfo(activity, friends);
        assertEquals(1, friends.code());
        assertEquals(string("r1_sdk_get_fb_friendinfo_success"), friends.map().get("msg"));
        assertEquals("fb-9", friends.map().get("fbid"));
        assertEquals("Ann", friends.map().get("fb_name"));
        // friendsInfo is a JSON array string with one object per friend.
        JSONArray list = new JSONArray(friends.map().get("friendsInfo"));
        assertEquals(1, list.length());
        assertEquals("fb-2", list.getJSONObject(0).getString("fbid"));
        assertEquals("Bob", list.getJSONObject(0).getString("name"));

        // With no friends the call still gives code 1, with the empty-list text and no friendsInfo
        // key.
        FacebookSdkWrapper.setFriends(null, null);
        Result none = new Result();
        RiverSDKApi.getInstance().sqSDKFBInGameFriendInfo(activity, none);
        assertEquals(1, none.code());
        assertEquals(string("r1_sdk_fb_friendinfo_empty"), none.map().get("msg"));
        assertNull(none.map().get("friendsInfo"));
    }

    @Test
    public void invitesGoToTheInvitableFriends() throws Exception {
        Bundle bob = new Bundle();
        bob.putString("inviteToken", "inv-2");
        FacebookSdkWrapper.setFriends(null, new Bundle[]{bob});
        Result invite = new Result();
        RiverSDKApi.getInstance().sqSDKInviteFBFriends(activity, "Join", "Come play", invite);
        assertEquals(1, invite.code());
        // friendsId lists the invitable friends' invite tokens as a JSON array string.
        assertEquals("[\"inv-2\"]", invite.map().get("friendsId"));
    }
}

/*
 * Drives the login features end to end. Each test builds MainActivity, clears any login the SDK's
 * singletons kept, runs the private SDKInit by reflection and waits for OnSDKInit. Tests then call
 * the game's methods or RiverSDKApi and click through SDKLoginActivity and GoogleActivity, built
 * from the intents the game started. Answers are read from Unity messages, from callback results,
 * or from the accounts held in StandInServer's passport. Unity messages are drained into a list
 * and claimed by func name, and callback results are taken oldest first with their code checked,
 * so each helper consumes what it returns.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.functions.googleplay.login.GoogleActivity;
import com.lanrato.riversdk.global.login.view.FbAuthorizedLoginBtn;
import com.lanrato.riversdk.global.login.view.GoogleAuthrizedLoginBtn;
import com.lanrato.riversdk.host.PassportEndpoints;
import com.lanrato.riversdk.host.StandInServer;
import com.unity3d.player.UnityPlayer;
import com.xm5.myapplication.MainActivity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import thirdparty.facebook.sdk.wrapper.core.FacebookSdkWrapper;

/**
 * The login jobs as the game calls them (MainActivity and RiverSDKApi), against the passport
 * stand-in: the login view driven through its buttons, guest, auto, Facebook and Google login,
 * switch account, logout, and binding a platform account.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    /**
     * Tests read server.passport to see which account a login created, linked or unlinked.
     */
    private StandInServer server;
    private MainActivity game;
    /**
     * Unity messages parsed from their index-2 field that unityMessage has drained but not yet
     * returned.
     */
    private final List<JSONObject> unity = new CopyOnWriteArrayList<>();
    /**
     * Each entry is {code, map} exactly as passed to callback, in arrival order.
     */
    private final List<Object[]> results = new CopyOnWriteArrayList<>();
    /**
     * One callback is shared by every RiverSDKApi call in a test, so results must be taken in the
     * order the calls answer.
     */
    private final SDKCallback callback = (code, map) -> results.add(new Object[]{code, map});

    @Before
    public void startGame() throws Exception {
        server = StandInServer.start();
        // Both sign-in SDKs start with no account, so logins through them are refused unless a
        // test sets one.
        FacebookSdkWrapper.setAccount(null, null, null);
        GoogleSignInApi.setAccount(null);
        // Discards messages left by earlier tests so unityMessage sees only this test's.
        UnityPlayer.takeMessages();
        game = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The SDK's singletons outlive a test: start each one logged out.
        GlobalLoginManager.getInstance().clearLoginInfo(game);
        // SDKInit is private; it runs after clearLoginInfo so that init sees a logged-out state.
        Method init = MainActivity.class.getDeclaredMethod("SDKInit");
        init.setAccessible(true);
        init.invoke(game);
        // Blocks until init has answered, since the logins in the tests rely on a finished init.
        unityMessage("OnSDKInit");
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        // Fails the test at the deadline instead of returning, so a missing answer stops the test
        // here.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Each pass lets the main looper run posted callbacks, and the 20 ms sleep gives
            // background work time.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** The next message to Unity whose func is the given one. */
    private JSONObject unityMessage(String func) throws Exception {
        await(() -> {
            // Field 2 is parsed as JSON; a parse error is rethrown unchecked because a
            // BooleanSupplier cannot throw checked exceptions.
            for (String[] m : UnityPlayer.takeMessages()) {
                try {
                    unity.add(new JSONObject(m[2]));
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
            return unity.stream().anyMatch(j -> func.equals(j.optString("func")));
        });
        // Returns and removes the oldest matching message, so repeated calls with the same func
        // return successive messages while others stay queued.
        JSONObject found = unity.stream().filter(j -> func.equals(j.optString("func"))).findFirst().get();
        unity.remove(found);
        return found;
    }

    /** The next result given to {@link #callback}: {code, map}. */
    @SuppressWarnings("unchecked")
    private Map<String, String> result(int expectedCode) throws Exception {
        await(() -> !results.isEmpty());
        // Takes the oldest result; the assert message is the map's text, so a wrong code shows
        // what the SDK answered.
        Object[] r = results.remove(0);
        assertEquals(r[1].toString(), expectedCode, r[0]);
        return (Map<String, String>) r[1];
    }

    /** Builds the activity the game was asked to start for a result, as Android would. */
    private <T extends Activity> T started(Class<T> type) throws Exception {
        ShadowActivity shadow = shadowOf(game);
        // Waits for a startActivityForResult from the game; getNextStartedActivityForResult then
        // pops it, so the next call sees the following start.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent intent = shadow.getNextStartedActivityForResult().intent;
        // Fails if the game started another activity than the one asked for.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The built activity's result goes nowhere unless the test hands it back with
        // receiveResult.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static View view(View root, String idName) {
        // Ids are resolved by resource name at run time; a missing view fails with that name as
        // the message.
        View v = root.findViewById(ResourceUtils.getResourceId(root.getContext(), idName));
        assertNotNull(idName, v);
        return v;
    }

    private static View content(Activity activity, String tag) {
        // Views are found by tag, which tells the login pane from the register pane within
        // SDKLoginActivity.
        return activity.getWindow().getDecorView().findViewWithTag(tag);
    }

    private static void type(View root, String idName, String text) {
        ((EditText) view(root, idName)).setText(text);
    }

    /** The button of that type the login view lists. */
    private static View loginButton(SDKLoginActivity view, Class<? extends View> type) {
        // Platform buttons are children of this list; the first child of the wanted class is used,
        // and its rl_login view is returned for clicking.
        ViewGroup list = (ViewGroup) view(content(view, "GlobalLoginView"), "ll_authrized_app_list");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildAt(i))) {
                return view(list.getChildAt(i), "rl_login");
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private String guestLogin() throws Exception {
        RiverSDKApi.getInstance().sqSDKGuestLogin(game, callback);
        // Expects code 1 and returns the userId from the result map.
        return result(1).get("userId");
    }

    @Test
    public void guestLoginThenAutoLoginIsTheSameUser() throws Exception {
        String userId = guestLogin();
        // The passport recorded the new account with userType "ANYNOMOUS_TYPE".
        assertEquals("ANYNOMOUS_TYPE", server.passport.accounts.get(userId).userType);

        Thread.sleep(1000); // sqSDKAutoLogin drops a call within 1 s of the one before
        // Login runs the auto login, which answers Unity with OnSDKLogin and the same user id.
        game.Login();
        assertEquals(userId, unityMessage("OnSDKLogin").getString("userId"));
    }

    @Test
    public void loginViewRegistersThenLogsInAndRefusesAWrongPassword() throws Exception {
        // Login2 opens SDKLoginActivity; btn_register then switches it to the register pane.
        game.Login2();
        SDKLoginActivity loginView = started(SDKLoginActivity.class);
        view(content(loginView, "GlobalLoginView"), "btn_register").performClick();
        View register = content(loginView, "GlobalRegisterView");
        type(register, "et_account", "alice");
        type(register, "et_password", "secret1");
        type(register, "et_confirm_password", "secret1");
        view(register, "btn_register").performClick();
        // Registration answers Unity with OnSDKSwitchAccount, and the passport holds that user
        // under the registered name.
        String userId = unityMessage("OnSDKSwitchAccount").getString("userId");
        assertEquals(userId, server.passport.account("alice").userId);

        game.Loginout();
        unityMessage("OnSDKLogout");
        game.Login2();
        loginView = started(SDKLoginActivity.class);
        View login = content(loginView, "GlobalLoginView");
        // After logout, the login pane is prefilled with the account used last.
        assertEquals("alice", ((EditText) view(login, "et_account")).getText().toString());
        type(login, "et_password", "secret2");
        view(login, "btn_login").performClick();
        // A wrong password shows the passport's WRONG_PASSWORD text as a toast, leaves the user
        // logged out and keeps the login view open.
        await(() -> PassportEndpoints.WRONG_PASSWORD.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(RiverSDKApi.getInstance().sqSDKhasLogin());
        assertFalse(loginView.isFinishing());

        type(login, "et_password", "secret1");
        view(login, "btn_login").performClick();
        // Retrying with the registered password logs in the same user id.
        assertEquals(userId, unityMessage("OnSDKSwitchAccount").getString("userId"));
        assertTrue(RiverSDKApi.getInstance().sqSDKhasLogin());
    }

    @Test
    public void theLoginViewListsTheCachedAccounts() throws Exception {
        AccountCacheManager.getInstance().saveLogin(game, "ann", "pw-a", UserType.NORMAL_TYPE);
        AccountCacheManager.getInstance().saveLogin(game, "bob", "pw-b", UserType.NORMAL_TYPE);
        game.Login2();
        SDKLoginActivity loginView = started(SDKLoginActivity.class);
        View login = content(loginView, "GlobalLoginView");
        EditText account = (EditText) view(login, "et_account");
        // bob was saved last, so bob prefills the account field.
        assertEquals("bob", account.getText().toString());

        view(login, "iv_more_account").performClick();
        PopupWindow popup = shadowOf(loginView.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) view(popup.getContentView(), "lvAccountList");
        // The popup list opened by iv_more_account holds both cached accounts.
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is ann, the older account, since the list is newest first; picking it fills
        // in both account and password.
        shadowOf(list).performItemClick(1);
        assertEquals("ann", account.getText().toString());
        assertEquals("pw-a", ((EditText) view(login, "et_password")).getText().toString());
    }

    @Test
    public void facebookLoginFromTheViewAndARefusedSignIn() throws Exception {
        RiverSDKApi.getInstance().sqSDKFacebookLogin(game, callback);
        // With no Facebook account set, the login fails with code -1 and the string resource
        // r1_user_cancel.
        assertEquals(ResourceUtils.getString(game, "r1_user_cancel"), result(-1).get("msg"));
        assertFalse(RiverSDKApi.getInstance().sqSDKhasLogin());

        FacebookSdkWrapper.setAccount("fb-100", "fb-token-100", "Fay");
        game.Login2();
        loginButton(started(SDKLoginActivity.class), FbAuthorizedLoginBtn.class).performClick();
        String userId = unityMessage("OnSDKSwitchAccount").getString("userId");
        // With an account set, the Facebook button in the login view logs in, and the passport
        // links that Facebook id.
        assertEquals("fb-100", server.passport.accounts.get(userId).facebook.id);

        // A Facebook login leaves an auto login that answers the same account.
        Thread.sleep(1000);
        game.Login();
        assertEquals(userId, unityMessage("OnSDKLogin").getString("userId"));
    }

    @Test
    public void googleLoginThroughTheSignInActivity() throws Exception {
        GoogleSignInApi.setAccount(new GoogleSignInAccount("gp-7", "gp-id-7", "gp-code-7", "Gil"));
        RiverSDKApi.getInstance().sqSDKGoogleLogin(game, callback);
        // Google's sign-out, then its sign-in, each in the SDK's GoogleActivity.
        for (int i = 0; i < 2; i++) {
            ShadowActivity shadow = shadowOf(game);
            await(() -> shadow.peekNextStartedActivityForResult() != null);
            Intent intent = shadow.getNextStartedActivityForResult().intent;
            GoogleActivity signIn = Robolectric.buildActivity(GoogleActivity.class, intent).setup().get();
            // GoogleActivity finishes on its own once it has a result, which the test then reads
            // from its shadow.
            await(signIn::isFinishing);
            shadow.receiveResult(intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        }
        Map<String, String> user = result(1);
        assertEquals("GOOGLE_TYPE", user.get("userType"));
        // After both rounds the callback reports a Google user whose passport account holds the
        // Google id.
        assertEquals("gp-7", server.passport.accounts.get(user.get("userId")).google.id);
    }

    @Test
    public void switchAccountLogsInTheAccountPickedInTheLoginView() throws Exception {
        String guest = guestLogin();
        GoogleSignInApi.setAccount(new GoogleSignInAccount("gp-8", "gp-id-8", "gp-code-8", "Gus"));
        // SwitchAccount opens the login view while a guest is still logged in.
        game.SwitchAccount();
        SDKLoginActivity loginView = started(SDKLoginActivity.class);
        loginButton(loginView, GoogleAuthrizedLoginBtn.class).performClick();
        // Google's sign-in, in the SDK's GoogleActivity, answers the login view.
        GoogleActivity signIn = started(GoogleActivity.class);
        await(signIn::isFinishing);
        shadowOf(loginView).receiveResult(signIn.getIntent(), shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        String userId = unityMessage("OnSDKSwitchAccount").getString("userId");
        // The switched-to user differs from the guest and holds the Google id.
        assertNotEquals(guest, userId);
        assertEquals("gp-8", server.passport.accounts.get(userId).google.id);
    }

    @Test
    public void bindingThenUnbindingFacebookChangesTheBindInfo() throws Exception {
        String userId = guestLogin();
        FacebookSdkWrapper.setAccount("fb-200", "fb-token-200", "Bea");
        // The bind request is JSON naming the userType; the answer reaches Unity as
        // AccountBindCallback with a params string.
        game.ReqBindPlatform("{\"userType\":\"FACEBOOK_TYPE\"}");
        String bound = unityMessage("AccountBindCallback").getString("params");
        // params is checked as text: is_fb_bind=1 with the set fb_name, and is_tw_bind still 0.
        assertTrue(bound, bound.contains("is_fb_bind=1") && bound.contains("fb_name=Bea") && bound.contains("is_tw_bind=0"));
        assertEquals("fb-200", server.passport.accounts.get(userId).facebook.id);

        // Unbinding answers through callback with code 1 and is_fb_bind "0", and the passport's
        // facebook entry becomes null.
        RiverSDKApi.getInstance().sqSDKUnbindPlatform(game, UserType.FACEBOOK_TYPE, callback);
        Map<String, String> unbound = result(1);
        assertEquals("0", unbound.get("is_fb_bind"));
        assertEquals(null, server.passport.accounts.get(userId).facebook);

        // A bind the passport refuses reaches Unity as an error.
        game.Loginout();
        unityMessage("OnSDKLogout");
        // fb-200 is still set, so this Facebook login makes a user for that id; binding the same
        // id to the later guest is then refused.
        RiverSDKApi.getInstance().sqSDKFacebookLogin(game, callback);
        result(1);
        game.Loginout();
        unityMessage("OnSDKLogout");
        guestLogin();
        game.ReqBindPlatform("{\"userType\":\"FACEBOOK_TYPE\"}");
        // The refused bind reaches Unity as OnSDKError, not AccountBindCallback.
        unityMessage("OnSDKError");
    }

    @Test
    public void logoutClearsHasLogin() throws Exception {
        guestLogin();
        assertTrue(RiverSDKApi.getInstance().sqSDKhasLogin());
        game.Loginout();
        unityMessage("OnSDKLogout");
        assertFalse(RiverSDKApi.getInstance().sqSDKhasLogin());

        // Logging out again when not logged in answers code 0 with the string resource
        // g1_toast_login_info.
        RiverSDKApi.getInstance().sqSDKLogout(game, callback);
        assertEquals(ResourceUtils.getString(game, "g1_toast_login_info"), result(0).get("msg"));
    }
}

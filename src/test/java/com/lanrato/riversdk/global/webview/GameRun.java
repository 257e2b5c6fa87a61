package com.lanrato.riversdk.global.webview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.host.StandInServer;
import com.unity3d.player.UnityPlayer;
import com.xm5.myapplication.MainActivity;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The game as the tests of the web area run it: MainActivity built by Robolectric and started
 * with SDKInit against the server stand-in; helpers to wait for the SDK's background work, to log
 * a player in locally and to open the SDK activity a call started.
 */
public final class GameRun {
    private GameRun() {
    }

    /** MainActivity after SDKInit has reported OnSDKInit. */
    public static MainActivity start() throws Exception {
        StandInServer.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Method init = MainActivity.class.getDeclaredMethod("SDKInit");
        init.setAccessible(true);
        init.invoke(activity);
        // takeMessages drains the queue, so OnSDKInit and any message read with it are gone
        // afterwards.
        waitFor(() -> {
            for (String[] m : UnityPlayer.takeMessages()) {
                if (m[1].equals("OnSDKInit")) {
                    return true;
                }
            }
            return false;
        });
        return activity;
    }

    /** Runs the main looper until the condition holds (at most 10 s). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The player counts as logged in, as the login area leaves UserInformation after a login, and
     * the passport stand-in knows the game token as one of its sessions.
     */
    public static void logIn(String userId, String gameToken) throws Exception {
        StandInServer.start().passport.gameTokens.put(gameToken, userId);
        UserInformation user = UserInformation.getInstance();
        // An SDK init thread that found a field empty may still be loading the stored (empty) value
        // and overwrite the one set here: set them again once such loads are over.
        for (int round = 0; round < 2; round++) {
            // Round 0 sets the fields at once and round 1 sets them again after 300 ms.
            Thread.sleep(round * 300L);
            user.setLoginStatus(true);
            user.setUserId(userId);
            user.setGameToken(gameToken);
            user.setLoginAccount(userId + "@mail.example");
        }
    }

    public static void logOut() {
        UserInformation.getInstance().setLoginStatus(false);
    }

    /** The next activity the game started (waiting for calls that start it in the background). */
    public static Intent nextStarted(Activity activity) throws Exception {
        // A one-element array, because the lambda cannot assign a local. The intent is kept
        // because getNextStartedActivity consumes it.
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Opens the SDK activity with the intent the SDK started, through onResume. */
    public static ActivityController<SDKLoginActivity> open(Intent intent) {
        return Robolectric.buildActivity(SDKLoginActivity.class, intent).setup();
    }

    /**
     * Depth first: gives the first WebView found, or null when the tree has none.
     */
    public static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A view callback that writes down what it heard ("show", "dismiss"). */
    public static ShowViewCallback recording(List<String> heard) {
        return new ShowViewCallback() {
            @Override
            public void onViewShow() {
                heard.add("show");
            }

            @Override
            public void onViewDismiss() {
                heard.add("dismiss");
            }
        };
    }
}

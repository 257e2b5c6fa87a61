/*
 * Starts MainActivity through its private SDKInit and checks what the game receives for
 * attribution data, deep links, the messaging token and Google events. Each test sets
 * AppsFlyerLib, FirebaseMessaging or FirebaseRemoteConfig as it needs. Answers are read from the
 * game's log lines, UserInformation, callbacks that fill results, or the list of events
 * FirebaseAnalytics has logged.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.host.StandInServer;
import com.unity3d.player.UnityPlayer;
import com.xm5.myapplication.MainActivity;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Ad channel data, deep link, push token and Google event: the game's calls and what they get from
 * the AppsFlyer and Firebase stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    /**
     * Filled by the SDK callbacks under keys the tests choose, then read back in the asserts.
     */
    private final Map<String, Object> results = new HashMap<>();

    @Before
    public void startServer() throws Exception {
        // The server runs before the activity is built, so SDKInit can reach it.
        StandInServer.start();
    }

    @After
    public void clearStandIns() {
        // These getInstance objects keep what was set across tests, so conversion data and token
        // are reset to null after each one.
        AppsFlyerLib.getInstance().setConversionData(null);
        FirebaseMessaging.getInstance().setToken(null);
    }

    private static MainActivity startGame(Intent intent) throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // SDKInit is private, so it is called by reflection; the wait then lasts until a Unity
        // message whose index 1 is "OnSDKInit" appears.
        Method init = MainActivity.class.getDeclaredMethod("SDKInit");
        init.setAccessible(true);
        init.invoke(activity);
        waitFor(() -> UnityPlayer.takeMessages().stream().anyMatch(m -> m[1].equals("OnSDKInit")));
        return activity;
    }

    /** Runs the main looper until the condition holds (at most 20 s). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Unlike the wait in LoginJobsTest, this loop returns silently at the deadline, leaving
        // the asserts after it to report the failure.
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call() && System.currentTimeMillis() < deadline) {
            // Idling the main looper lets posted callbacks run between checks.
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
    }

    private static boolean gameLogged(String text) {
        // Matches only whole log messages under MainActivity.TAG.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void adChannelCallbackGetsAppsFlyersConversionData() throws Exception {
        Map<String, Object> conversion = new HashMap<>();
        conversion.put("af_status", "Non-organic");
        conversion.put("media_source", "sample_network");
        AppsFlyerLib.getInstance().setConversionData(conversion);

        startGame(new Intent(Intent.ACTION_MAIN));
        // The game logs each conversion entry as "key: <k> ,value: <v>"; both entries set above
        // must appear.
        waitFor(() -> gameLogged("key: media_source ,value: sample_network"));

        assertTrue(gameLogged("key: media_source ,value: sample_network"));
        assertTrue(gameLogged("key: af_status ,value: Non-organic"));
    }

    @Test
    public void deepLinkDataIsTheLinkTheGameWasOpenedWith() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("sample://open/event?id=7"));
        MainActivity activity = startGame(link);
        // Waits until the link from the starting intent has reached UserInformation before asking
        // for it.
        waitFor(() -> "sample://open/event?id=7".equals(UserInformation.getInstance().getDeepLinkUrl()));

        // An empty Intent is passed, so the answer has to come from the link stored at start, not
        // from this intent.
        RiverSDKApi.getInstance().sqSDKGetDeepLinkData(activity, new Intent(), (code, data) -> {
            results.put("code", code);
            results.put("url", data.get("deeplink_url"));
        });
        // Asserted with no wait, so the callback must already have run inside the call.
        assertEquals(1, results.get("code"));
        assertEquals("sample://open/event?id=7", results.get("url"));
    }

    @Test
    public void firebaseTokenIsTheMessagingToken() throws Exception {
        MainActivity activity = startGame(new Intent(Intent.ACTION_MAIN));
        // Asked before any token is set: the expected answer is code 0 with msg
        // SERVICE_NOT_AVAILABLE; the second call, made after setToken, expects code 1 and the
        // token.
        RiverSDKApi.getInstance().sqSDKGetFirebaseToken(activity, (code, data) -> results.put("none", code + " " + data.get("msg")));
        FirebaseMessaging.getInstance().setToken("sample-fcm-token");
        RiverSDKApi.getInstance().sqSDKGetFirebaseToken(activity, (code, data) -> results.put("token", code + " " + data.get("fcmToken")));
        // The callbacks may answer later, so the test waits until both keys are present.
        waitFor(() -> results.size() == 2);

        assertEquals("0 SERVICE_NOT_AVAILABLE", results.get("none"));
        assertEquals("1 sample-fcm-token", results.get("token"));
    }

    @Test
    public void googleEventLogsTheLevelReachedFromTheRemoteLogLevel() throws Exception {
        MainActivity activity = startGame(new Intent(Intent.ACTION_MAIN));
        // With remote log_level "10" and the levels 9 and 12 reported below, exactly one event,
        // "level_up_10", is expected.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(Collections.singletonMap("log_level", (Object) "10"));
        // Events logged earlier are counted so that only this test's events are compared.
        int before = FirebaseAnalytics.getInstance(activity).getLoggedEvents().size();

        RiverSDKApi.getInstance().sqSDKReportGoogleEvent(activity, "level", "9");
        RiverSDKApi.getInstance().sqSDKReportGoogleEvent(activity, "level", "12");
        // Runs posted main-looper work so the logging finishes before the list is read.
        shadowOf(Looper.getMainLooper()).idle();

        java.util.List<String> logged = FirebaseAnalytics.getInstance(activity).getLoggedEvents();
        assertEquals(Collections.singletonList("level_up_10"), logged.subList(before, logged.size()));
    }
}

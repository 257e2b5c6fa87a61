/*
 * Checks the URLs that the SDK's web entry points build and the view callbacks they fire. setUp
 * starts the game and logs in u1 with token tok1. Each test calls an RiverSDKApi method with a
 * recording callback and takes the intent that call started. It then either builds the SDK
 * activity from that intent and reads its web view's last loaded URL, or reads the URL from the
 * intent directly. Fetching that URL from the server checks the page served for it. tearDown sets
 * the language back and logs out, so no test inherits another's login or language.
 */
package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.global.webview.GameRun;
import com.xm5.myapplication.MainActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The SDK's web pages as a game opens them: the page the SDK activity's web view loads (with the
 * player's and language parameters), what the stand-in serves for it, and the show and dismiss
 * reports to the game's view callback.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    /**
     * One instance shared by every test, which is why tearDown resets its language.
     */
    private final RiverSDKApi sdk = RiverSDKApi.getInstance();
    /**
     * Filled by GameRun.recording; a fresh list for each test instance.
     */
    private final List<String> heard = new ArrayList<>();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = GameRun.start();
        GameRun.logIn("u1", "tok1");
    }

    @After
    public void tearDown() {
        // Back to 1033, the language under which these tests expect en-US, so the Korean test
        // leaves nothing behind.
        sdk.sqSDKSetLocalLanguage(activity, 1033);
        GameRun.logOut();
    }

    /** Opens the SDK activity the call started; its web view. */
    private WebView openedWebView(ActivityController<SDKLoginActivity>[] controller) throws Exception {
        // The controller goes out through the one-element array so the test can destroy the
        // activity later; nextStarted waits, since the call may start it from a background thread.
        controller[0] = GameRun.open(GameRun.nextStarted(activity));
        // Depth-first search of the decor view for the first WebView.
        return GameRun.findWebView(controller[0].get().getWindow().getDecorView());
    }

    private static String fetch(String url) throws Exception {
        // Fetched over plain java.net, not through the web view; try-with-resources closes the
        // stream after readAllBytes.
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void userCenterLoadsThePassportHomeOfThePlayerAndReportsShowAndDismiss() throws Exception {
        sdk.sqSDKPresentUserCenterView(activity, GameRun.recording(heard));
        @SuppressWarnings("unchecked")
        ActivityController<SDKLoginActivity>[] controller = new ActivityController[1];
        // What loadUrl was given; Robolectric renders no page.
        String url = shadowOf(openedWebView(controller)).getLastLoadedUrl();

        Uri uri = Uri.parse(url);
        assertEquals("gabres.sdkportal.example", uri.getHost());
        assertEquals("/platform/passport.html", uri.getPath());
        // The hash route of the passport link survives as the fragment after the added query.
        assertEquals("/home", uri.getFragment());
        assertEquals("u1", uri.getQueryParameter("userId"));
        assertEquals("tok1", uri.getQueryParameter("gameToken"));
        assertEquals("en-US", uri.getQueryParameter("language"));
        // The page names u1 only because logIn registered tok1 as u1's session with the passport.
        assertTrue(fetch(url).contains("signed in as u1"));
        // Only show so far; dismiss comes from the activity's destruction.
        assertEquals(List.of("show"), heard);

        controller[0].pause().stop().destroy();
        assertEquals(List.of("show", "dismiss"), heard);
    }

    @Test
    public void openLinkAddsThePlayerToTheLinkAndReportsShowAndDismiss() throws Exception {
        // A link that already has its own query and fragment.
        sdk.sqSDKOpenLink(activity, "https://gsupport.sdkportal.example/platform/support.html?topic=7#/faq", GameRun.recording(heard));
        @SuppressWarnings("unchecked")
        ActivityController<SDKLoginActivity>[] controller = new ActivityController[1];
        String url = shadowOf(openedWebView(controller)).getLastLoadedUrl();

        Uri uri = Uri.parse(url);
        assertEquals("gsupport.sdkportal.example", uri.getHost());
        // The link's own topic=7 is kept and the player's parameters are added, while /faq stays
        // as the fragment after them.
        assertEquals("7", uri.getQueryParameter("topic"));
        assertEquals("u1", uri.getQueryParameter("userId"));
        assertEquals("en-US", uri.getQueryParameter("language"));
        assertEquals("/faq", uri.getFragment());
        String page = fetch(url);
        // The served page echoes each query parameter as a dt/dd pair.
        assertTrue(page, page.contains("<dt>topic</dt><dd>7</dd>"));

        controller[0].get().onBackPressed();
        controller[0].pause().stop().destroy();
        // Exactly one dismiss after both the back press and destroy, so the two must not each
        // report it.
        assertEquals(List.of("show", "dismiss"), heard);
    }

    /** The FAQ opens in the browser: the player's list for a logged-in player, else the default FAQ. */
    @Test
    public void faqOpensThePlayersListOrTheDefaultFaqInTheBrowser() throws Exception {
        sdk.sqSDKPresentFAQView(activity, GameRun.recording(heard));
        // The FAQ is an ACTION_VIEW intent for the browser, not the SDK activity.
        Intent player = GameRun.nextStarted(activity);
        // Only the login status is cleared; the user id stays set, so the guest URL's lack of
        // userId shows the choice rests on the status.
        GameRun.logOut();
        sdk.sqSDKPresentFAQView(activity, GameRun.recording(heard));
        Intent guest = GameRun.nextStarted(activity);

        assertEquals(Intent.ACTION_VIEW, player.getAction());
        assertEquals("/platform/support.html", player.getData().getPath());
        assertEquals("/mylist", player.getData().getFragment());
        assertEquals("u1", player.getData().getQueryParameter("userId"));
        // /faq for a guest against /mylist for the logged-in player.
        assertEquals("/faq", guest.getData().getFragment());
        assertNull(guest.getData().getQueryParameter("userId"));
        assertEquals("en-US", guest.getData().getQueryParameter("language"));
        assertTrue(fetch(player.getDataString()).contains("signed in as u1"));
        assertTrue(fetch(guest.getDataString()).contains("not signed in"));
    }

    @Test
    public void localFaqOpensTheBundledPageOfTheGame() throws Exception {
        sdk.sqSDKPresentLocalFAQView(activity, GameRun.recording(heard));

        Intent intent = GameRun.nextStarted(activity);
        // Local FAQ: a bundled asset path made of the game's folder and the language, passed in
        // the url extra.
        assertEquals("file:///android_asset/faq/sample/en-US/index.html", intent.getStringExtra("url"));
    }

    /** Korean (LCID 1042): the SDK's texts and the language its pages are asked for follow. */
    @Test
    public void setLocalLanguageChangesTheTextsAndThePagesLanguage() throws Exception {
        GameRun.logOut();
        sdk.sqSDKPresentUserCenterView(activity, GameRun.recording(heard));
        // Not logged in: a toast and no page.
        assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());

        // The game's JSON form of the call, with LCID 1042.
        activity.SDKSetLocalLanguage("{\"language\":1042}");
        sdk.sqSDKPresentUserCenterView(activity, GameRun.recording(heard));
        assertEquals("먼저 로그인해 주세요.", ShadowToast.getTextOfLatestToast());

        GameRun.logIn("u1", "tok1");
        // A relative link; its URL is read from the intent's url extra without opening the
        // activity.
        sdk.sqSDKOpenLink(activity, "platform/support.html", GameRun.recording(heard));
        assertEquals("ko-KR", Uri.parse(GameRun.nextStarted(activity).getStringExtra("url")).getQueryParameter("language"));
    }
}

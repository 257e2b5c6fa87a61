/*
 * Opens the user center for a logged-in player and drives its page bridge the way the page would.
 * Setup starts the game, logs in player u7, and asks RiverSDKApi to present the user center with a
 * callback that records into heard. It then takes the web view's shadow and wraps the
 * GlobalJSMethod registered under "sdkCtrl" in a caller that runs each call on a new thread. The
 * tests wait for the effects: a script evaluated in the page, or the screen finishing. Teardown
 * logs out so the next test starts without a player.
 */
package com.lanrato.riversdk.global.webview.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.global.webview.GameRun;
import com.xm5.myapplication.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/**
 * The page bridge (window.sdkCtrl) of the user center as a page uses it: calls arrive on another
 * thread through callAndroidMethod, and answers go back as a call of the page's function.
 */
@RunWith(RobolectricTestRunner.class)
public class GlobalJSMethodTest {
    /**
     * The events GameRun.recording passes on from the user center callback, in the order they
     * arrive; the close test expects exactly "show" then "dismiss".
     */
    private final List<String> heard = new ArrayList<>();
    private ActivityController<SDKLoginActivity> userCenter;
    private ShadowWebView page;
    private SDKJSMethodCaller sdkCtrl;

    /** Calls the bridge from a thread of its own, as the web view's JavaScript thread does. */
    private static class SDKJSMethodCaller {
        private final GlobalJSMethod bridge;

        SDKJSMethodCaller(GlobalJSMethod bridge) {
            this.bridge = bridge;
        }

        void call(String method, String params) throws InterruptedException {
            // join() returns only once callAndroidMethod has returned. Work the bridge hands to
            // another thread may still be pending, so the tests poll with GameRun.waitFor.
            Thread js = new Thread(() -> bridge.callAndroidMethod(method, params));
            js.start();
            js.join();
        }
    }

    @Before
    public void setUp() throws Exception {
        MainActivity activity = GameRun.start();
        GameRun.logIn("u7", "tok7");
        RiverSDKApi.getInstance().sqSDKPresentUserCenterView(activity, GameRun.recording(heard));
        // Takes the activity the present call started and drives it open, so its window and web
        // view exist before the bridge is looked up.
        userCenter = GameRun.open(GameRun.nextStarted(activity));
        WebView webView = GameRun.findWebView(userCenter.get().getWindow().getDecorView());
        page = shadowOf(webView);
        // The cast throws if "sdkCtrl" holds another type. If nothing is registered, the null
        // shows up only at the first call.
        sdkCtrl = new SDKJSMethodCaller((GlobalJSMethod) page.getJavascriptInterface("sdkCtrl"));
    }

    @After
    public void tearDown() {
        GameRun.logOut();
    }

    @Test
    public void initPageInfoAnswersThePageWithThePlayersBindState() throws Exception {
        sdkCtrl.call("initPageInfo", "{\"callback\":\"onPageInfo\"}");
        // The answer is evaluated in the page asynchronously, so the test polls until a script
        // appears.
        GameRun.waitFor(() -> page.getLastEvaluatedJavascript() != null);

        String script = page.getLastEvaluatedJavascript();
        assertTrue(script, script.startsWith("onPageInfo(\"") && script.endsWith("\")"));
        // The answer has the form onPageInfo("...") with a JSON string literal as its argument.
        // Cutting off "onPageInfo(" and the last ")" leaves that literal. nextValue unescapes it
        // into the raw JSON text, which the next line parses.
        String argument = (String) new JSONTokener(script.substring("onPageInfo(".length(), script.length() - 1)).nextValue();
        JSONObject answer = new JSONObject(argument);
        assertEquals("1", answer.getString("result"));
        assertEquals("Initialization succeeded.", answer.getString("msg"));
        JSONObject data = answer.getJSONObject("data");
        assertEquals(7, data.getJSONArray("bind_info").length());
        // The login path carries the id logged in during setup (u7).
        assertTrue(data.toString(), data.getString("loginPath").contains("login/dirLogin?userId=u7"));
    }

    @Test
    public void closeWebviewEndsTheScreenAndTheGameHearsTheDismiss() throws Exception {
        sdkCtrl.call("closeWebview", "{}");
        GameRun.waitFor(() -> userCenter.get().isFinishing());
        // The test finishes the lifecycle by hand. Any callback the screen sends while going away
        // is therefore recorded before the assertion.
        userCenter.pause().stop().destroy();

        assertEquals(List.of("show", "dismiss"), heard);
    }
}

/*
 * Checks that the review config the server holds under "appScore" drives the review prompt. Each
 * test puts a config on the server, starts the game, and waits until GameReviewManager reports
 * that config's version. It then fires custom game events through MainActivity. One test reads and
 * closes the result dialog and checks that a repeated matching event shows no second one. The
 * other logs a user in and checks that the review page opens as a VIEW intent carrying that user's
 * id.
 */
package com.lanrato.riversdk.core.review;

import static com.lanrato.riversdk.host.StandInServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.review.view.GameReviewResultDialog;
import com.lanrato.riversdk.global.webview.GameRun;
import com.lanrato.riversdk.host.StandInServer;
import com.xm5.myapplication.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The game review the server's "appScore" config asks for when a game event matches it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameReviewManagerTest {
    private StandInServer server;

    @After
    public void tearDown() {
        // The game config lives on the server across tests, so leaving "appScore" in place would
        // let later tests trigger reviews.
        server.game(SDKConfig.PRODUCTID).config.remove("appScore");
        GameRun.logOut();
    }

    private MainActivity startWith(org.json.JSONObject appScore) throws Exception {
        server = StandInServer.start();
        // The config must be on the server before GameRun.start, since it arrives with the start
        // answer that the wait below checks for.
        server.game(SDKConfig.PRODUCTID).config.put("appScore", appScore);
        MainActivity activity = GameRun.start();
        // The config comes with the start endpoint's answer, after the init callback.
        GameRun.waitFor(() -> appScore.getString("version").equals(
                GameReviewManager.getInstance().getSDKReviewConfigParams().getString("reviewVersion")));
        return activity;
    }

    private static void event(MainActivity activity, String key, String value) {
        // Builds the event JSON by plain concatenation, so key and value must not contain quotes
        // or backslashes.
        activity.SDKTrackGameEvent("{\"eventName\":\"custom\",\"eventKey\":\"" + key + "\",\"eventValue\":\"" + value + "\"}");
    }

    @Test
    public void theMatchingEventShowsTheReviewOncePerVersion() throws Exception {
        MainActivity activity = startWith(json("version", "r1", "event", "level_up", "eventValue", "10", "content", "Enjoying the game?"));
        // The final count of one dialog covers this event too, so the value 9 must not match the
        // configured eventValue of 10.
        event(activity, "level_up", "9");
        event(activity, "level_up", "10");
        GameRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof GameReviewResultDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog.findViewById(ResourceUtils.getResourceId(activity, "tv_result_text"));
        assertEquals("Enjoying the game?", text.getText().toString());
        // Closing the dialog through its review_close view records that this version's review was
        // shown.
        dialog.findViewById(ResourceUtils.getResourceId(activity, "review_close")).performClick();

        // A second matching event for the same version "r1" must not add another
        // GameReviewResultDialog.
        event(activity, "level_up", "10");
        // The sleep and the always-true wait give a second dialog, if one were posted, time to
        // appear before the count.
        Thread.sleep(300);
        GameRun.waitFor(() -> true);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof GameReviewResultDialog).count());
    }

    @Test
    public void aReviewPageOpensInTheBrowserWithTheSession() throws Exception {
        // This config has no eventValue, and the event with value 1 below still opens the page.
        MainActivity activity = startWith(json("version", "r2", "event", "level_up", "reviewUrl", "https://gsupport.sdkportal.example/platform/support.html#/review"));
        // Logging in first lets the opened URL carry the session; the userId query parameter below
        // must be "u3".
        GameRun.logIn("u3", "tok3");
        event(activity, "level_up", "1");

        Intent intent = GameRun.nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("u3", intent.getData().getQueryParameter("userId"));
        // The fragment of the configured reviewUrl must still end the URL after the query
        // parameters are added.
        assertTrue(intent.getDataString().endsWith("#/review"));
    }
}

package com.lanrato.riversdk.global;

import static org.junit.Assert.assertEquals;

import com.lanrato.riversdk.global.webview.GameRun;
import com.xm5.myapplication.MainActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Server popups as the game's config hands them to GlobalPopupManager: a window popup shows in a
 * dialog at once, and its page gets its own popup's ids even when a web-view popup's event fires
 * while the window is open.
 */
@RunWith(RobolectricTestRunner.class)
public class PopupTest {

    @Test
    public void windowPopupPageKeepsItsIdsWhileAWebViewPopupRuns() throws Exception {
        MainActivity activity = GameRun.start();
        GlobalPopupManager popups = GlobalPopupManager.getInstance();
        popups.show(activity, new JSONObject("{\"popups\":["
                + "{\"popupId\":\"w1\",\"popupLink\":\"https://gsupport.sdkportal.example/popup/w1.html\"},"
                + "{\"popupId\":\"v1\",\"popupEvent\":\"level_up\",\"showType\":1,"
                + "\"popupLink\":\"https://gsupport.sdkportal.example/popup/v1.html\"}]}"));
        GameRun.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("w1", new JSONObject(popups.getPopupParams()).getJSONObject("data").getString("popupIds"));

        popups.onGameEvent(activity, "level_up");
        GameRun.waitFor(() -> true);

        assertEquals("w1", new JSONObject(popups.getPopupParams()).getJSONObject("data").getString("popupIds"));
    }
}

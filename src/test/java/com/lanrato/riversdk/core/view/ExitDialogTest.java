/*
 * Opens the SDK's exit dialog twice, pressing Cancel and then OK. It checks that the callback
 * heard code 0 with msg "cancel" and then code 1 with msg "exit", in that order.
 */
package com.lanrato.riversdk.core.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.view.View;

import com.lanrato.riversdk.core.RiverSDKApi;
import com.lanrato.riversdk.global.webview.GameRun;
import com.xm5.myapplication.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Exit game: the SDK asks the player, and the game hears 1 (leave) or 0 (stay).
 */
@RunWith(RobolectricTestRunner.class)
public class ExitDialogTest {

    /**
     * Finds views by their visible text and clicks the first match; if no view has that text,
     * get(0) throws.
     */
    private static void press(Dialog dialog, String text) {
        ArrayList<View> found = new ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void theGameHearsWhetherThePlayerLeavesOrStays() throws Exception {
        MainActivity activity = GameRun.start();
        List<String> heard = new ArrayList<>();

        // Each callback appends "code msg", so the final list also proves the order of the two
        // answers.
        RiverSDKApi.getInstance().sqSDKExitGame(activity, (code, data) -> heard.add(code + " " + data.get("msg")));
        GameRun.waitFor(() -> ShadowDialog.getLatestDialog() instanceof ExitDialog);
        press(ShadowDialog.getLatestDialog(), "Cancel");
        // Cancel must dismiss the dialog as well as report 0.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        RiverSDKApi.getInstance().sqSDKExitGame(activity, (code, data) -> heard.add(code + " " + data.get("msg")));
        // Waits on isShowing rather than on the type, because the latest dialog is already an
        // ExitDialog from the first call but is dismissed.
        GameRun.waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
        press(ShadowDialog.getLatestDialog(), "OK");

        assertEquals(List.of("0 cancel", "1 exit"), heard);
    }
}

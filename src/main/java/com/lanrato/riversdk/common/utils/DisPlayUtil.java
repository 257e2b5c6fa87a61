/*
 * Reads the default display's full pixel size and the current orientation, and hides an activity
 * window's navigation bar, using WindowInsetsController on Android 11 and later and system UI
 * flags on older versions.
 */
package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;

/**
 * Screen size, orientation and navigation bar helpers.
 */
public class DisPlayUtil {

    /**
     * @return the full physical size of the default display as "widthxheight" in pixels, e.g.
     * "1080x2400"
     */
    @SuppressWarnings("deprecation")
    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        Display display = displayManager == null ? null : displayManager.getDisplay(Display.DEFAULT_DISPLAY);
        if (display != null) {
            // getRealMetrics counts the area under the status and navigation bars, so the result
            // is the whole panel.
            display.getRealMetrics(dm);
        } else {
            // Used when no display is available; the app's resource metrics can be smaller than
            // the physical screen.
            dm = context.getResources().getDisplayMetrics();
        }
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static boolean isScreenPortrait(Context context) {
        // Landscape and undefined orientations both give false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    public static void hideNavigationBar(Activity activity) {
        if (activity != null) {
            hideNavigationBar(activity.getWindow());
        }
    }

    /**
     * Hides the navigation bar; a swipe from the edge shows it for a moment.
     */
    @SuppressWarnings("deprecation")
    public static void hideNavigationBar(Window window) {
        if (window == null) {
            return;
        }
        // When the decor view returns no controller, nothing is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowInsetsController controller = window.getDecorView().getWindowInsetsController();
            if (controller != null) {
                controller.hide(WindowInsets.Type.navigationBars());
                controller.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // The two LAYOUT flags lay content out as if the bar were already gone, so the layout
            // does not jump when the bar appears. IMMERSIVE_STICKY lets a swipe show the bar for a
            // moment and then hides it again.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}

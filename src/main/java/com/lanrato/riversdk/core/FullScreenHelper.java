package com.lanrato.riversdk.core;

import android.view.Window;
import android.view.WindowManager;

import com.lanrato.riversdk.common.utils.DisPlayUtil;

/**
 * Makes an SDK screen full screen like the game under it: no status bar, navigation bar hidden.
 */
public class FullScreenHelper {

    public static void setFullScreen(Window window) {
        if (window == null) {
            return;
        }
        // This hides the status bar. The navigation bar needs the separate call below.
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisPlayUtil.hideNavigationBar(window);
    }
}

// Stand-in for the Adjust SDK (com.adjust.sdk). There is no Adjust server here and the game does
// not start Adjust, so it is never enabled and trackEvent drops each event it is given.
package com.adjust.sdk;

import android.util.Log;

public class Adjust {

    public static final String TAG = "Adjust";

    public static boolean isEnabled() {
        return false;
    }

    public static void trackEvent(AdjustEvent event) {
        Log.w(TAG, "trackEvent: Adjust is not started, event "
                + event.getEventToken() + " dropped");
    }
}

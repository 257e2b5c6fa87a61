// Stand-in for the Adjust SDK (com.adjust.sdk). There is no Adjust server here: Adjust is enabled
// once the game started it with onCreate(AdjustConfig) and an app token, and trackEvent keeps the
// events of an enabled instance; events sent before that are dropped, as the library drops them.
package com.adjust.sdk;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Adjust {

    public static final String TAG = "Adjust";

    private static final List<AdjustEvent> trackedEvents = new ArrayList<>();
    private static volatile AdjustConfig config;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static boolean isEnabled() {
        AdjustConfig current = config;
        return current != null && current.appToken != null && !current.appToken.isEmpty();
    }

    public static void trackEvent(AdjustEvent event) {
        if (!isEnabled()) {
            Log.w(TAG, "trackEvent: Adjust is not started, event dropped");
            return;
        }
        if (event == null || event.getEventToken() == null || event.getEventToken().isEmpty()) {
            Log.w(TAG, "trackEvent: missing event token, event dropped");
            return;
        }
        synchronized (trackedEvents) {
            trackedEvents.add(event);
        }
    }

    /**
     * Events accepted so far, oldest first.
     */
    public static List<AdjustEvent> getTrackedEvents() {
        synchronized (trackedEvents) {
            return new ArrayList<>(trackedEvents);
        }
    }
}

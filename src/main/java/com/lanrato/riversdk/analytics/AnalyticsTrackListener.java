package com.lanrato.riversdk.analytics;

import java.util.Map;

/**
 * Result of an event sent through an AnalyticsTracker; the map carries the event name and "msg".
 */
public interface AnalyticsTrackListener {

    /**
     * The keys are the event name and "msg".
     */
    void onEventTrackSuccess(Map<String, String> resultMap);

    void onEventTrackFailure(Map<String, String> resultMap);
}

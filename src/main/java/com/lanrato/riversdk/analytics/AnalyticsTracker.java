package com.lanrato.riversdk.analytics;

import java.util.Map;

/**
 * An analytics destination that game events are forwarded to (AppsFlyer, Adjust ...).
 */
public interface AnalyticsTracker {

    String getName();

    void trackEvent(String event, Map<String, Object> params, AnalyticsTrackListener listener);

    /**
     * The result is not reported.
     */
    void trackEvent(String event, Map<String, Object> params);
}

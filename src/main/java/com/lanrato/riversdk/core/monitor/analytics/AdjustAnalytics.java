/*
 * Adapts the AnalyticsTracker contract to the AdjustTracker singleton. Both trackEvent overloads
 * pass the event name and parameters straight through. The listener variant wraps the caller's
 * AnalyticsTrackListener in an EventTrackListener that relays the success or failure result map.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.ad.EventTrackListener;
import com.lanrato.riversdk.analytics.AnalyticsTrackListener;
import com.lanrato.riversdk.analytics.AnalyticsTracker;
import com.lanrato.riversdk.core.track.AdjustTracker;

import java.util.Map;

class AdjustAnalytics implements AnalyticsTracker {

    @Override
    public String getName() {
        return "Adjust";
    }

    @Override
    public void trackEvent(String event, Map<String, Object> params, final AnalyticsTrackListener analyticsListener) {
        // The wrapper checks for null itself, so callers may pass no listener and the result is
        // then dropped.
        AdjustTracker.getInstance().trackEvent(event, params, new EventTrackListener() {
            @Override
            public void onEventTrackFailure(Map<String, String> resultMap) {
                if (analyticsListener != null) {
                    analyticsListener.onEventTrackFailure(resultMap);
                }
            }

            @Override
            public void onEventTrackSuccess(Map<String, String> resultMap) {
                if (analyticsListener != null) {
                    analyticsListener.onEventTrackSuccess(resultMap);
                }
            }
        });
    }

    @Override
    public void trackEvent(String event, Map<String, Object> params) {
        // With no listener, the outcome of the send is not reported back.
        AdjustTracker.getInstance().trackEvent(event, params);
    }
}

/*
 * Adapts AnalyticsTracker to AppsFlyer by forwarding each event to the ActivityTracker singleton,
 * keyed by the AppsFlyerPlatformFactory class. The listener overload relays the result maps to the
 * caller's listener, and the plain overload sends with no callback.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.ad.EventTrackListener;
import com.lanrato.riversdk.analytics.AnalyticsTrackListener;
import com.lanrato.riversdk.analytics.AnalyticsTracker;
import com.lanrato.riversdk.core.ActivityTracker;
import com.lanrato.riversdk.core.AppsFlyerPlatformFactory;

import java.util.Map;

/**
 * Routes AppsFlyer events through ActivityTracker, under the AppsFlyerPlatformFactory class its
 * AppsFlyer platform is registered with, rather than calling that tracker directly.
 */
class AppsFlyerAnalytics implements AnalyticsTracker {

    @Override
    public String getName() {
        // This label is what getName reports for the tracker.
        return "AppsFlyer";
    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params, final AnalyticsTrackListener analyticsListener) {
        // The key is the factory class object itself, not an instance of it.
        ActivityTracker.getInstance().trackEvent(AppsFlyerPlatformFactory.class, eventName, params, new EventTrackListener() {
            @Override
            public void onEventTrackFailure(Map<String, String> resultMap) {
                // The null check lets callers omit the listener, in which case failures are
                // ignored.
                if (analyticsListener != null) {
                    analyticsListener.onEventTrackFailure(resultMap);
                }
            }

            @Override
            public void onEventTrackSuccess(Map<String, String> resultMap) {
                // The same guard applies on success, so both paths tolerate a null listener.
                if (analyticsListener != null) {
                    analyticsListener.onEventTrackSuccess(resultMap);
                }
            }
        });

    }

    @Override
    public void trackEvent(String eventName, Map<String, Object> params) {
        // Without a listener the outcome of this send is never reported.
        ActivityTracker.getInstance().trackEvent(AppsFlyerPlatformFactory.class, eventName,
                params);
    }

}

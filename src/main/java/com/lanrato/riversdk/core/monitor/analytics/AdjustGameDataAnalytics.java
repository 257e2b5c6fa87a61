/*
 * Sends game events to Adjust with an event token taken from the parameters, using the
 * three-argument AdjustTracker.trackEvent, and never reports a result.
 */
package com.lanrato.riversdk.core.monitor.analytics;

import com.lanrato.riversdk.analytics.AnalyticsTrackListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.track.AdjustTracker;

import java.util.Map;

/**
 * <p>
 * adjust 专门用于上报游戏事件
 */

class AdjustGameDataAnalytics extends AdjustAnalytics {

    @Override
    public void trackEvent(String event, Map<String, Object> params, final AnalyticsTrackListener analyticsListener) {
        // The given listener is never called; only this warning is logged.
        LogHelper.w("AdjustForGameDataAnalytics", "adjust 上报游戏事件暂不提供上报结果回调");

        // params must be non-null and any "eventName" value must be a String, or this line throws;
        // a missing entry passes a null token.
        String token = (String) params.get("eventName");
        AdjustTracker.getInstance().trackEvent(event, token, params);
    }

    @Override
    public void trackEvent(String event, Map<String, Object> params) {
        String token = (String) params.get("eventName");
        AdjustTracker.getInstance().trackEvent(event, token, params);
    }
}

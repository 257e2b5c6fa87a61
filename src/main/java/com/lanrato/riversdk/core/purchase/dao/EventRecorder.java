package com.lanrato.riversdk.core.purchase.dao;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

/**
 * Records an SDK error event, a label with its details as JSON, with the data monitor.
 */
public class EventRecorder {
    public static final String TAG = "EventRecorder";

    private EventRecorder() {
    }

    public static void record(Context context, String eventLabel, String detailJson) {
        // Logged before tracking, so the event shows in the log even if tracking throws.
        LogHelper.w(TAG, "record " + eventLabel + " " + detailJson);
        RiverDataMonitor.getInstance().trackEvent(eventLabel, CommonUtils.parseJsonToMap(detailJson));
    }
}

/*
 * Every trackEvent overload funnels into send, which checks that Adjust is running and that a
 * token is present, turns the params into an AdjustEvent and reports the outcome to the listener,
 * if one is given, as a map of event name and message. Without a listener, a failed check shows
 * only in the log. The event name is used only in logs and result maps; the token alone picks the
 * Adjust event.
 */
package com.lanrato.riversdk.core.track;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.lanrato.riversdk.ad.EventTrackListener;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends events to Adjust, which the game starts itself. An Adjust event is named by its event
 * token; the params go along as callback parameters.
 */
public class AdjustTracker {

    public static final String TAG = "AdjustTracker";

    private static final AdjustTracker INSTANCE = new AdjustTracker();

    private AdjustTracker() {
    }

    public static AdjustTracker getInstance() {
        return INSTANCE;
    }

    /**
     * The event name is the Adjust event token.
     */
    public void trackEvent(String event, Map<String, Object> params) {
        send(event, event, params, null);
    }

    public void trackEvent(String event, Map<String, Object> params, EventTrackListener listener) {
        send(event, event, params, listener);
    }

    public void trackEvent(String event, String token, Map<String, Object> params) {
        send(event, token, params, null);
    }

    private void send(String event, String token, Map<String, Object> params, EventTrackListener listener) {
        String error = null;
        // The checks run in order, and the first one that fails sets the message. A stopped Adjust
        // is reported as such even when the token is empty too.
        if (!Adjust.isEnabled()) {
            error = "Adjust is not started";
        } else if (StringUtils.isEmpty(token)) {
            error = "no Adjust event token";
        }
        if (error != null) {
            LogHelper.w(TAG, "trackEvent " + event + ": " + error);
            if (listener != null) {
                listener.onEventTrackFailure(result(event, error));
            }
            return;
        }
        AdjustEvent adjustEvent = new AdjustEvent(token);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Every value is turned into a string with String.valueOf, so a null value is sent
                // as the text "null".
                adjustEvent.addCallbackParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        Adjust.trackEvent(adjustEvent);
        LogHelper.i(TAG, "trackEvent " + event + " token=" + token);
        // Success is reported as soon as the event is handed to Adjust; no answer from Adjust is
        // awaited.
        if (listener != null) {
            listener.onEventTrackSuccess(result(event, "success"));
        }
    }

    /**
     * For example, an empty token gives {eventName=<event>, msg="no Adjust event token"}.
     */
    private static Map<String, String> result(String event, String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("eventName", event);
        map.put("msg", msg);
        return map;
    }
}

package com.lanrato.riversdk.ad;

import java.util.Map;

/**
 * Result of one event sent to an ad platform; the map carries the event name and "msg".
 */
public interface AdEventCallback {

    /**
     * The keys are the event name and "msg".
     */
    void onEventTrackSuccess(Map<String, String> resultMap);

    void onEventTrackFailure(Map<String, String> resultMap);
}

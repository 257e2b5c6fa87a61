package com.lanrato.riversdk.core.callback;

import java.util.Map;

/**
 * Callback that receives a status code and a result map. The map carries the text for the
 * game under "msg", plus whatever else the call returns.
 */
public interface Callback2 {

    /**
     * @param statusCode 1 for success, anything else is the failure code
     * @param data       result values, "msg" holds the message
     */
    void onResult(int statusCode, Map<String, String> data);
}

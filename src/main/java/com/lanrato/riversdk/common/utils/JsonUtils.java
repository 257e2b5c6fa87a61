package com.lanrato.riversdk.common.utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * JSON helpers.
 */
public class JsonUtils {

    /**
     * The object's top-level keys with each value as text (nested objects and arrays as JSON
     * text); an empty map for null.
     */
    public static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<String, String>();
        if (json == null) {
            return map;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString gives numbers and booleans as text and nested values as JSON text. A
            // HashMap keeps no key order.
            map.put(key, json.optString(key));
        }
        return map;
    }
}

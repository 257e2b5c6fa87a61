/*
 * Stores configuration strings in a ConcurrentHashMap and turns null keys and values into defaults
 * and removals.
 */
package com.lanrato.riversdk.core.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK configuration (PRODUCTID, GAMECODE, SECRETKEY ...) as filled by ConfigDataLoader.
 * Safe to read from any thread.
 */
public class SDKConfigDataMap implements DataMap {

    private final Map<String, String> data;

    public SDKConfigDataMap(int initialCapacity) {
        data = new ConcurrentHashMap<>(initialCapacity);
    }

    @Override
    public String getStringData(String key) {
        return getStringData(key, null);
    }

    @Override
    public String getStringData(String key, String defaultValue) {
        // ConcurrentHashMap rejects null keys with a NullPointerException, so here a null key
        // reads as absent and putStringData ignores it.
        if (key == null) {
            return defaultValue;
        }
        String value = data.get(key);
        return value == null ? defaultValue : value;
    }

    @Override
    public void putStringData(String key, String value) {
        if (key == null) {
            return;
        }
        if (value == null) {
            // A null value cannot be stored either; putStringData("GAMECODE", null) removes the
            // entry, and a later read returns the default.
            data.remove(key);
        } else {
            data.put(key, value);
        }
    }

    @Override
    public int size() {
        return data.size();
    }
}

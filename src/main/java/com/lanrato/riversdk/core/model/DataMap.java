package com.lanrato.riversdk.core.model;

/**
 * String key/value data, such as the SDK configuration.
 */
public interface DataMap {

    /**
     * The value for the key, or null when it is absent.
     */
    String getStringData(String key);

    /**
     * The value for the key, or defaultValue when it is absent.
     */
    String getStringData(String key, String defaultValue);

    /**
     * Stores the value; a null value removes the key.
     */
    void putStringData(String key, String value);

    /**
     * Counts keys only. A key put with a null value is removed, not counted.
     */
    int size();
}

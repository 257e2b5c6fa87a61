package com.lanrato.riversdk.core.model;

import android.os.Bundle;

/**
 * Typed access to a Bundle, e.g. the app's meta-data (RiverSDK.*) or the parameters of a login.
 * Values stored under another type (a meta-data number read as a string) are converted.
 */
public class DataBundle {

    private final Bundle data = new Bundle();

    /**
     * Adds every entry of the bundle, replacing entries with the same key.
     */
    public synchronized void putBundle(Bundle bundle) {
        if (bundle != null) {
            // putAll replaces same-named entries, so the bundle added last wins.
            data.putAll(bundle);
        }
    }

    public synchronized void putStringData(String key, String value) {
        data.putString(key, value);
    }

    public synchronized void putIntData(String key, int value) {
        data.putInt(key, value);
    }

    /**
     * The value as text, or null when the key is absent.
     */
    public String getStringData(String key) {
        return getStringData(key, null);
    }

    public synchronized String getStringData(String key, String defaultValue) {
        Object value = data.get(key);
        // Any stored type comes back as text: an int meta-data value 1001 gives "1001".
        return value == null ? defaultValue : String.valueOf(value);
    }

    /**
     * The value as a boolean, false when the key is absent.
     */
    public boolean getBoolData(String key) {
        return getBoolData(key, false);
    }

    /**
     * A Boolean is returned as it is, the text "true" (any case) counts as true.
     */
    public synchronized boolean getBoolData(String key, boolean defaultValue) {
        Object value = data.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof String) {
            // Only "true" in any case counts as true. "1", "yes" or "" give false, not
            // defaultValue.
            return Boolean.parseBoolean((String) value);
        }
        // Other types, such as an Integer 1, give defaultValue.
        return defaultValue;
    }

    /**
     * The underlying bundle.
     */
    public Bundle getData() {
        // The live bundle. Reads and writes made through it bypass this object's lock.
        return data;
    }

    public synchronized int size() {
        return data.size();
    }

    @Override
    public synchronized String toString() {
        return data.toString();
    }
}

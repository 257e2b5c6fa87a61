package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

/**
 * Persistent key/value storage of the SDK (login and purchase records).
 */
public interface DataStore {

    void setBool(Context context, String key, boolean value);

    void setInt(Context context, String key, int value);

    void setLong(Context context, String key, long value);

    void setString(Context context, String key, String value);

    /**
     * Stores every entry of the bundle under its own key.
     */
    void setBundle(Context context, Bundle bundle);

    String getString(Context context, String key, String defaultValue);

    boolean getBool(Context context, String key, boolean defaultValue);

    int getInt(Context context, String key, int defaultValue);

    long getLong(Context context, String key, long defaultValue);
}

package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Reads and writes values in the app's private SharedPreferences files, each named by the caller.
 * Writes are applied asynchronously; reads see them at once.
 */
public class PrefsUtils {
    public static final String TAG = "PrefsUtils";

    private static SharedPreferences prefs(Context context, String name) {
        // The name is the file name. Android caches one instance per name, so repeated calls are
        // cheap.
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String name, String key, String defValue) {
        return prefs(context, name).getString(key, defValue);
    }

    public static void putString(Context context, String name, String key, String value) {
        // apply() updates memory at once and writes to disk later. A process killed before the
        // write loses the value.
        prefs(context, name).edit().putString(key, value).apply();
    }

    /**
     * getInt throws ClassCastException when the key holds a value of another type.
     */
    public static int getInt(Context context, String name, String key, int defValue) {
        return prefs(context, name).getInt(key, defValue);
    }

    public static void putInt(Context context, String name, String key, int value) {
        prefs(context, name).edit().putInt(key, value).apply();
    }

    public static boolean getBoolean(Context context, String name, String key, boolean defValue) {
        return prefs(context, name).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String name, String key, boolean value) {
        prefs(context, name).edit().putBoolean(key, value).apply();
    }

    /**
     * Writes every entry of the bundle in one edit. String, Boolean, Integer, Long and Float
     * values keep their type, a null value removes the key, anything else is stored as its text.
     */
    @SuppressWarnings("deprecation")
    public static void putBundle(Context context, String name, Bundle bundle) {
        if (bundle == null) {
            return;
        }
        // One editor and one apply, so every entry of the bundle lands together.
        SharedPreferences.Editor editor = prefs(context, name).edit();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // A null value removes the key, so a bundle can clear keys as well as set them.
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else {
                // Such values, for example a Double, become strings. Reading one back with
                // getFloat throws ClassCastException.
                LogHelper.w(TAG, "putBundle stores " + key + " as text, type " + value.getClass().getName());
                editor.putString(key, value.toString());
            }
        }
        editor.apply();
    }

    public static void remove(Context context, String name, String key) {
        prefs(context, name).edit().remove(key).apply();
    }

    /** Removes every key of the file. */
    public static void clear(Context context, String name) {
        prefs(context, name).edit().clear().apply();
    }
}

package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Reads the app's manifest meta-data (the &lt;meta-data&gt; entries of &lt;application&gt;).
 */
public class BundleUtils {
    public static final String TAG = "BundleUtils";

    /** The meta-data bundle; empty, never null, when there is none or it cannot be read. */
    public static Bundle getBundle(Context context) {
        // Any failure, not only a missing package, falls through to an empty Bundle, so callers
        // never get null.
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                return info.metaData;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getBundle failed: " + e);
        }
        return new Bundle();
    }

    /** The meta-data value as the manifest typed it (String, Boolean, Integer, Float), or null. */
    @SuppressWarnings("deprecation")
    public static Object getMetaValue(Context context, String key) {
        // Each call asks PackageManager again; nothing is cached.
        return getBundle(context).get(key);
    }

    /** The Boolean meta-data value, or defValue when absent or of another type. */
    public static boolean getMetaDataBoolean(Context context, String key, boolean defValue) {
        // Only a value stored as Boolean is returned; a value of any other type gives defValue, as
        // does a missing key.
        return getBundle(context).getBoolean(key, defValue);
    }
}

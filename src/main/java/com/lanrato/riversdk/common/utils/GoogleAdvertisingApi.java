package com.lanrato.riversdk.common.utils;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Method;

/**
 * Reads the Google advertising id and the limit-ad-tracking setting through Google Play services'
 * AdvertisingIdClient, reached by reflection so the SDK builds and runs without that library.
 * Without Google Play services both values are unknown (null). Blocking: call off the main thread.
 * CommonUtils also calls getPlayAdId by name through reflection.
 */
public class GoogleAdvertisingApi {
    public static final String TAG = "GoogleAdvertisingApi";

    private static final String CLIENT_CLASS = "com.google.android.gms.ads.identifier.AdvertisingIdClient";

    /**
     * @return the advertising id, or null when it cannot be read
     */
    public static String getPlayAdId(Context context) {
        // Each public method does its own blocking lookup, so reading both the id and the tracking
        // flag costs two calls.
        Object info = getAdvertisingIdInfo(context);
        if (info == null) {
            return null;
        }
        try {
            return (String) info.getClass().getMethod("getId").invoke(info);
        } catch (Exception e) {
            LogHelper.w(TAG, "getPlayAdId failed: " + e);
            return null;
        }
    }

    /**
     * @return true when the user allows ad tracking (limit-ad-tracking is off), false when it is
     * limited, null when it cannot be read
     */
    public static Boolean isPlayTrackingEnabled(Context context) {
        Object info = getAdvertisingIdInfo(context);
        if (info == null) {
            return null;
        }
        try {
            Boolean limited = (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
            // The library reports whether tracking is limited, so the value is inverted: limited
            // true gives false. Null stays null.
            return limited == null ? null : !limited;
        } catch (Exception e) {
            LogHelper.w(TAG, "isPlayTrackingEnabled failed: " + e);
            return null;
        }
    }

    /** AdvertisingIdClient.getAdvertisingIdInfo(context), or null when it is not available. */
    private static Object getAdvertisingIdInfo(Context context) {
        try {
            // Fails with ClassNotFoundException when Google Play services' ads-identifier library
            // is not in the app.
            Class<?> client = Class.forName(CLIENT_CLASS);
            Method method = client.getMethod("getAdvertisingIdInfo", Context.class);
            // The method is static, so the receiver is null. Its own exceptions arrive wrapped in
            // InvocationTargetException; catching Throwable also covers linkage errors.
            return method.invoke(null, context);
        } catch (Throwable e) {
            // class missing, Google Play services missing or too old, or called on the main thread
            LogHelper.w(TAG, "advertising id info unavailable: " + e);
            return null;
        }
    }
}

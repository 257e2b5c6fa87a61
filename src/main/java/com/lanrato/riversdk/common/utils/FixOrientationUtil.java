package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;

/**
 * Works around the Android 8.0 (API 26) crash "Only fullscreen opaque activities can request
 * orientation", thrown when a translucent or floating activity has a fixed orientation.
 */
public class FixOrientationUtil {
    public static final String TAG = "FixOrientationUtil";

    /**
     * Call before super.onCreate. On API 26 only, for a translucent or floating activity, resets
     * the orientation recorded in the activity's ActivityInfo to unspecified so onCreate does not
     * throw. Elsewhere it does nothing.
     */
    public static void FixOrientionBug(Activity activity) {
        // API 26 alone throws this error. Returning early keeps the declared orientation in force
        // on every other version and for opaque activities.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O || !isTranslucentOrFloating(activity)) {
            return;
        }
        try {
            // mActivityInfo is a private Activity field. If the reflection fails it is only
            // logged, and onCreate may then still throw.
            Field field = Activity.class.getDeclaredField("mActivityInfo");
            field.setAccessible(true);
            ActivityInfo info = (ActivityInfo) field.get(activity);
            if (info != null) {
                // With an unspecified orientation, the activity follows the orientation of what
                // lies beneath it rather than its fixed one.
                info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "FixOrientionBug failed: " + e.getMessage());
        }
    }

    private static boolean isTranslucentOrFloating(Activity activity) {
        // Indexes 0 and 1 below follow the order of this attribute array.
        TypedArray ta = activity.getTheme().obtainStyledAttributes(new int[]{
                android.R.attr.windowIsTranslucent, android.R.attr.windowIsFloating});
        try {
            return ta.getBoolean(0, false) || ta.getBoolean(1, false);
        } finally {
            // A TypedArray must be recycled; the finally block also does this when getBoolean
            // throws.
            ta.recycle();
        }
    }
}

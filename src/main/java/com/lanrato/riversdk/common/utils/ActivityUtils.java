package com.lanrato.riversdk.common.utils;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Activity state checks used before showing UI on an activity or finishing it.
 */
public class ActivityUtils {
    public static final String TAG = "ActivityUtils";

    /**
     * @return true when the activity is non-null and neither finishing nor destroyed
     */
    public static boolean isValidActivity(Activity activity) {
        if (activity == null) {
            LogHelper.e(TAG, "isValidActivity activity is null!");
            return false;
        }
        // A finishing activity is rejected as well as a destroyed one, and each rejection is
        // logged at error level.
        if (activity.isFinishing() || activity.isDestroyed()) {
            LogHelper.e(TAG, "isValidActivity activity is invalid. " + activity + " isFinishing-->"
                    + activity.isFinishing() + " isDestroyed-->" + activity.isDestroyed());
            return false;
        }
        return true;
    }

    /**
     * Same check as isValidActivity under another name.
     */
    public static boolean isActivityValid(Activity activity) {
        return isValidActivity(activity);
    }
}

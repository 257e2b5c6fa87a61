/*
 * Checks whether this app may post notifications and opens the system screen to change it.
 * isNotificationEnabled asks NotificationManagerCompat. openNotificationSettings starts a settings
 * screen for this package and falls back to the app details screen when no activity handles the
 * first intent.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Whether the player lets this app post notifications, and the way to the system setting.
 */
public class NotificationPermissionUtil {

    public static final String TAG = "NotificationPermissionUtil";

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /**
     * Opens this app's notification settings, or its app details screen where the first is missing.
     */
    public static void openNotificationSettings(Activity activity) {
        Intent intent;
        // The per-app notification settings action exists from Android 8.0 (API 26). Older
        // versions go straight to the app details screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, activity.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogHelper.w(TAG, "no notification settings screen: " + e.getMessage());
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            details.setData(Uri.fromParts("package", activity.getPackageName(), null));
            try {
                activity.startActivity(details);
            } catch (ActivityNotFoundException ignored) {
                LogHelper.w(TAG, "no app details screen either");
            }
        }
    }
}

package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Information about the host app.
 */
public class AppUtils {
    public static final String TAG = "AppUtils";

    /**
     * @return the app's versionName, or "" when it cannot be read
     */
    public static String getAppVersion(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // versionName may be unset in the manifest; null becomes "" so callers can send it as
            // is.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogHelper.e(TAG, "getAppVersion failed: " + e.getMessage());
            return "";
        }
    }
}

package com.xm5.myapplication;

import android.content.Context;
import android.os.Build;

import java.lang.reflect.Method;

/**
 * Notch detection for the phones whose notch the game moves its window below.
 */
public class ScreenAdaptation {
    private static final String OPPO_NOTCH_FEATURE = "com.oppo.feature.screen.heteromorphism";
    private static final String OPPO_NOTCH_PROPERTY = "ro.oppo.screen.heteromorphism";

    public enum AndroidPhoneType {
        OPPO
    }

    public static boolean IsOppoAndHasNotch(Context context, AndroidPhoneType type) {
        return type == AndroidPhoneType.OPPO && "oppo".equalsIgnoreCase(Build.MANUFACTURER)
                && context.getPackageManager().hasSystemFeature(OPPO_NOTCH_FEATURE);
    }

    /**
     * The notch's height in pixels, from the system property that gives its corners as
     * "left,top:right,bottom"; "" when the property cannot be read.
     */
    public static String getScreenValue() {
        try {
            Method get = Class.forName("android.os.SystemProperties").getMethod("get", String.class);
            String corners = (String) get.invoke(null, OPPO_NOTCH_PROPERTY);
            return corners.substring(corners.lastIndexOf(',') + 1).trim();
        } catch (Exception e) {
            return "";
        }
    }
}

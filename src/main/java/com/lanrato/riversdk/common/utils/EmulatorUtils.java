/*
 * Decides whether the app runs on an emulator by matching lowercased Build fields against fixed
 * prefixes and substrings.
 */
package com.lanrato.riversdk.common.utils;

import android.os.Build;

import java.util.Locale;

/**
 * Tells an emulator from a real device by the build properties that the common emulators
 * (Android SDK emulator, Genymotion, and x86 builds of the SDK images) report.
 */
public class EmulatorUtils {

    public static boolean isEmulator() {
        // Lowering each field lets the checks below match regardless of case; a null property
        // becomes "" and so matches none of them.
        String fingerprint = lower(Build.FINGERPRINT);
        String model = lower(Build.MODEL);
        String product = lower(Build.PRODUCT);
        String hardware = lower(Build.HARDWARE);
        // Any one match returns true; brand and device count only when both start with generic.
        return fingerprint.startsWith("generic")
                || fingerprint.startsWith("unknown")
                || fingerprint.contains("emulator")
                || model.contains("google_sdk")
                || model.contains("emulator")
                || model.contains("android sdk built for")
                || lower(Build.MANUFACTURER).contains("genymotion")
                || (lower(Build.BRAND).startsWith("generic") && lower(Build.DEVICE).startsWith("generic"))
                || product.equals("google_sdk")
                || product.startsWith("sdk")
                || product.contains("vbox86p")
                || product.contains("emulator")
                || product.contains("simulator")
                || hardware.contains("goldfish")
                || hardware.contains("ranchu")
                || hardware.contains("vbox86");
    }

    private static String lower(String s) {
        // Locale.ROOT keeps the result independent of device language: under a Turkish locale
        // "GENERIC" would lower with a dotless i and miss "generic".
        return s == null ? "" : s.toLowerCase(Locale.ROOT);
    }
}

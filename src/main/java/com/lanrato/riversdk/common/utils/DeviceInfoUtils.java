package com.lanrato.riversdk.common.utils;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanrato.riversdk.common.log.LogHelper;

import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.UUID;

/**
 * Device facts sent with SDK requests: ids, SIM operator, OS, hardware names, locale, form factor.
 */
public class DeviceInfoUtils {
    public static final String TAG = "DeviceInfoUtils";

    private static final String PREFS_NAME = "riversdk_device_info";
    private static final String KEY_UUID = "device_uuid";
    /** What Android reports in place of the MAC address since 6.0. */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * An id built from the device's build properties, the same on every run of any app on the
     * device; needs no permission.
     */
    public static String getDeviceId() {
        // Only build properties go in, so every device on the same build gets the same id. A
        // system update that changes FINGERPRINT changes it.
        String src = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT + Build.FINGERPRINT;
        // A name-based version 3 UUID: the same eight values always give the same 36-character
        // text.
        return UUID.nameUUIDFromBytes(src.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * The hardware serial where the app may read it, otherwise Build.SERIAL ("unknown" on
     * Android 8 and later).
     */
    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String getDeviceSerial() {
        // Build.getSerial exists from API 26 and throws without permission. The catch lets the
        // method fall back instead of throwing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                return Build.getSerial();
            } catch (Exception e) {
                // no READ_PHONE_STATE (or not privileged on Android 10+)
            }
        }
        return Build.SERIAL;
    }

    /**
     * A random UUID made on the first call and kept in the app's preferences, so it stays the
     * same across runs until the app's data is cleared.
     */
    public static synchronized String getUuid(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The default "" marks the first call.
        String uuid = prefs.getString(KEY_UUID, "");
        if (uuid == null || uuid.isEmpty()) {
            // Synchronized so two first calls in this process cannot make two ids. apply writes to
            // disk in the background.
            uuid = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_UUID, uuid).apply();
        }
        return uuid;
    }

    /**
     * @return the SIM operator's MCC+MNC (e.g. "45005"), or "" without a SIM
     */
    public static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // No telephony manager and no operator both give "".
        String operator = tm == null ? null : tm.getSimOperator();
        return operator == null ? "" : operator;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * The Wi-Fi MAC address from the wlan0 interface, else from WifiManager when ACCESS_WIFI_STATE
     * is granted, else "". Android 6.0+ hides the real address and gives 02:00:00:00:00:00 or "".
     */
    @SuppressWarnings("deprecation")
    public static String getMacAddress(Context context) {
        try {
            // getNetworkInterfaces may return null, which makes Collections.list throw. The catch
            // then falls through to WifiManager.
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    // A wlan0 with no readable address ends the search; other interfaces are not
                    // tried.
                    break;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // %02x on a byte gives two lowercase hex digits, for example (byte) 0xAB gives
                    // "ab". The WifiManager branch keeps that API's own text.
                    sb.append(String.format("%02x", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "getMacAddress from interfaces failed: " + e.getMessage());
        }
        if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)
                == PackageManager.PERMISSION_GRANTED) {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            // The placeholder 02:00:00:00:00:00 counts as no address and gives "".
            if (mac != null && !mac.isEmpty() && !DEFAULT_MAC.equals(mac)) {
                return mac;
            }
        }
        return "";
    }

    public static String getBuildModel() {
        return Build.MODEL;
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Same value as getBrand.
     */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * @return true when the screen is of the large or xlarge size class
     */
    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits of screenLayout. LARGE and XLARGE are the only values
        // above NORMAL, so >= covers both.
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * A text naming this device (brand, model, manufacturer, build fingerprint, ANDROID_ID), the
     * same on every call; used where no uuid is at hand.
     */
    public static String getDeviceInfo(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Fields are joined by "|", and a missing ANDROID_ID leaves the last field empty, for
        // example "brand|model|maker|fingerprint|".
        return Build.BRAND + "|" + Build.MODEL + "|" + Build.MANUFACTURER + "|" + Build.FINGERPRINT
                + "|" + (androidId == null ? "" : androidId);
    }

    /**
     * @return the device's language (e.g. "en"), from the system settings rather than the locale
     * the SDK may have applied to the app
     */
    public static String getLanguage() {
        return systemLocale().getLanguage();
    }

    /**
     * @return the device's country (e.g. "US"), possibly ""
     */
    public static String getCountry() {
        return systemLocale().getCountry();
    }

    @SuppressWarnings("deprecation")
    private static Locale systemLocale() {
        // Resources.getSystem() carries the device configuration, not the app's possibly
        // overridden one.
        Configuration config = Resources.getSystem().getConfiguration();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // An empty locale list and a null locale both fall back to Locale.getDefault().
            locale = config.getLocales().isEmpty() ? null : config.getLocales().get(0);
        } else {
            locale = config.locale;
        }
        return locale == null ? Locale.getDefault() : locale;
    }
}

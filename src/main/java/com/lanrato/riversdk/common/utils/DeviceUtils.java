package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.regex.Pattern;

/**
 * Network state, IP literal checks and the system build tag.
 */
public class DeviceUtils {
    public static final String TAG = "DeviceUtils";

    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /** Characters an IPv6 literal may hold (hex digits, ':', '.' of an embedded IPv4 part). */
    private static final Pattern IPV6_CHARS = Pattern.compile("^[0-9a-fA-F:.]+$");

    /**
     * @return true when there is an active network that is available (it may still be connecting)
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // isAvailable can be true before the network is connected; isNetworkConnected is the check
        // for sending data.
        return info != null && info.isAvailable();
    }

    /**
     * @return true when the active network is connected and can pass data
     */
    @SuppressWarnings("deprecation")
    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return the system build's tags (e.g. "release-keys", "test-keys"), or ""
     */
    public static String getBuildTag(Context context) {
        return Build.TAGS == null ? "" : Build.TAGS;
    }

    /**
     * @return true when the text is a dotted-quad IPv4 literal; no DNS lookup is made
     */
    public static boolean isIpv4(String address) {
        return address != null && IPV4.matcher(address).matches();
    }

    /**
     * @return true when the text is an IPv6 literal; no DNS lookup is made
     */
    public static boolean isIpv6(String address) {
        // Rejecting text without ':' or with other characters keeps host names like "example.com"
        // away from getByName.
        if (address == null || address.indexOf(':') < 0 || !IPV6_CHARS.matcher(address).matches()) {
            return false;
        }
        try {
            // A text holding ':' is parsed as a literal, never looked up as a host name.
            return InetAddress.getByName(address) instanceof Inet6Address;
        } catch (Exception e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo is null with no default network, so both network checks give
            // false offline.
            return cm == null ? null : cm.getActiveNetworkInfo();
        } catch (Exception e) {
            LogHelper.e(TAG, "read network state failed: " + e.getMessage());
            return null;
        }
    }
}

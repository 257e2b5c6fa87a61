package com.lanrato.riversdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

/**
 * Checks on the running app: its package name, debug state, signing certificate and key hash, and
 * the device key.
 */
public class ActivityChecker {
    public static final String TAG = "ActivityChecker";

    /**
     * Despite its name, this returns the app's package name: callers send it to the server as
     * "packageName" and use it as the prefix of the auto-login id.
     */
    public static String getRootStatus(Context context) {
        return context.getPackageName();
    }

    /**
     * @return "1" when the app is built debuggable, "0" otherwise
     */
    public static String getDebugStatus(Context context) {
        return isDebugMode(context) ? "1" : "0";
    }

    /**
     * The device's Settings.Secure.ANDROID_ID, or "" when the system has none.
     */
    public static String getDeviceKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return androidId == null ? "" : androidId;
    }

    public static boolean isDebugMode(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        // A null ApplicationInfo counts as not debuggable.
        return info != null && (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * Whether the app is signed with the Android debug certificate ("CN=Android Debug"); callers
     * pass this as the debug flag of the Naver config.
     */
    public static boolean getAppSignature(Context context) {
        try {
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            // Every signer is checked, and the first whose subject name contains "CN=Android
            // Debug" gives true. Any failure to read the package or parse a certificate gives
            // false.
            for (Signature signature : getSignatures(context)) {
                X509Certificate cert = (X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(signature.toByteArray()));
                if (cert.getSubjectX500Principal().getName().contains("CN=Android Debug")) {
                    return true;
                }
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "getAppSignature failed: " + e.getMessage());
        }
        return false;
    }

    /**
     * The Facebook-style key hash: Base64 of the SHA-1 of the first signing certificate, or "" when
     * it cannot be read.
     */
    public static String getKeyHash(Context context) {
        try {
            Signature[] signatures = getSignatures(context);
            // No readable signers gives "", the same as a failure.
            if (signatures.length == 0) {
                return "";
            }
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            // Only signatures[0] is hashed, so with several signers the result depends on their
            // order.
            md.update(signatures[0].toByteArray());
            // A SHA-1 digest is 20 bytes, which NO_WRAP encodes as 28 characters on one line with
            // no trailing newline.
            return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
        } catch (Exception e) {
            LogHelper.e(TAG, "getKeyHash failed: " + e.getMessage());
            return "";
        }
    }

    public static String getAppKeyHash(Context context) {
        return getKeyHash(context);
    }

    public static boolean isValidActivity(Activity activity) {
        return ActivityUtils.isValidActivity(activity);
    }

    @SuppressWarnings("deprecation")
    private static Signature[] getSignatures(Context context) throws PackageManager.NameNotFoundException {
        PackageManager pm = context.getPackageManager();
        Signature[] signatures;
        // From Android 9 the signing info API is used. getApkContentsSigners gives the current
        // signers after key rotation, not past ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
            signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
        } else {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            signatures = info.signatures;
        }
        // Never null, so callers can loop without a check.
        return signatures == null ? new Signature[0] : signatures;
    }
}

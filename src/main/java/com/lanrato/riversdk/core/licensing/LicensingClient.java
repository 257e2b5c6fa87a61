package com.lanrato.riversdk.core.licensing;

import android.content.Context;
import android.provider.Settings;

import com.google.android.vending.licensing.AESObfuscator;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.ServerManagedPolicy;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Asks Google Play's licence server, through the License Verification Library, whether this install
 * is licensed. The server's cached answer is obfuscated with the salt, the package name and the
 * device's Android id; the public key is the app's licensing key from Play Console.
 */
public class LicensingClient {

    public static final String TAG = "LicensingClient";

    private final LicenseChecker checker;

    public LicensingClient(Context context, byte[] salt, String publicKey) {
        // The application context keeps the checker from holding on to an activity.
        Context appContext = context.getApplicationContext();
        String deviceId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The cached answer is read back with the same salt, package name and id. Changing the
        // salt makes answers already cached unreadable, so the check goes back to the server.
        AESObfuscator obfuscator = new AESObfuscator(salt, appContext.getPackageName(), deviceId);
        checker = new LicenseChecker(appContext, new ServerManagedPolicy(appContext, obfuscator), publicKey);
    }

    public void checkLicense(final LicensingCallback callback) {
        LogHelper.d(TAG, "checkLicense");
        // The answer arrives through the library's callback, which may not run on the main thread.
        // Callers that touch UI should post to it.
        checker.checkAccess(new LicenseCheckerCallback() {
            @Override
            public void allow(int reason) {
                callback.allow(reason);
            }

            @Override
            public void dontAllow(int reason) {
                callback.dontAllow(reason);
            }

            @Override
            public void applicationError(int errorCode) {
                callback.applicationError(errorCode);
            }
        });
    }
}

// Stand-in for the Google Play License Verification Library (LVL). The Play licence server always
// refuses here: every check answers dontAllow(Policy.NOT_LICENSED), on a background thread as the
// library does. A missing public key is an application error, as in the library.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class LicenseChecker {

    private final String encodedPublicKey;
    private Handler handler;

    public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
        this.encodedPublicKey = encodedPublicKey;
    }

    public synchronized void checkAccess(final LicenseCheckerCallback callback) {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("licence-check");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (encodedPublicKey == null || encodedPublicKey.isEmpty()) {
                    callback.applicationError(LicenseCheckerCallback.ERROR_INVALID_PUBLIC_KEY);
                    return;
                }
                callback.dontAllow(Policy.NOT_LICENSED);
            }
        });
    }
}

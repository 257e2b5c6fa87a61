// Stand-in for the Google Play License Verification Library (LVL): the result of a licence check.
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {

    int ERROR_INVALID_PUBLIC_KEY = 5;

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}

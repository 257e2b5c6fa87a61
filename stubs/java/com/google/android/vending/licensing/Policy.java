// Stand-in for the Google Play License Verification Library (LVL): the response codes a policy
// hands to LicenseCheckerCallback.
package com.google.android.vending.licensing;

public interface Policy {

    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
    int RETRY = 0x0123;
}

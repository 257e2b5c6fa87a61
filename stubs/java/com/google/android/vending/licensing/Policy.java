// Stand-in for the Google Play License Verification Library (LVL): the response code a policy
// hands to LicenseCheckerCallback when the licence server refuses.
package com.google.android.vending.licensing;

public interface Policy {

    int NOT_LICENSED = 0x0231;
}

// Stand-in for the Google Play License Verification Library (LVL): the obfuscator keyed by the
// app's salt, package name and device id. No licence answer is cached here, so it has nothing to
// hide and keeps none of its keys.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}

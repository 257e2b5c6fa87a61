// Stand-in for the Google Play License Verification Library (LVL): the obfuscator keyed by the
// app's salt, package name and device id. Nothing is cached here, so values pass through as they
// are.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {

    private final byte[] salt;
    private final String applicationId;
    private final String deviceId;

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
        this.salt = salt;
        this.applicationId = applicationId;
        this.deviceId = deviceId;
    }

    @Override
    public String obfuscate(String original, String key) {
        return original;
    }

    @Override
    public String unobfuscate(String obfuscated, String key) {
        return obfuscated;
    }
}

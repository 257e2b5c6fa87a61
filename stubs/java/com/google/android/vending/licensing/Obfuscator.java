// Stand-in for the Google Play License Verification Library (LVL): obfuscates the cached licence
// response a policy stores.
package com.google.android.vending.licensing;

public interface Obfuscator {

    String obfuscate(String original, String key);

    String unobfuscate(String obfuscated, String key);
}

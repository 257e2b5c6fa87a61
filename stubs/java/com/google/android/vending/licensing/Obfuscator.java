// Stand-in for the Google Play License Verification Library (LVL): what a policy would hide its
// cached licence answer with. The stand-in caches nothing, so it has no methods.
package com.google.android.vending.licensing;

public interface Obfuscator {
}

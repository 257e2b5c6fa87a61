package com.lanrato.riversdk.common.encrypt;

import android.util.Base64;

/**
 * Base64 encoding of bytes (standard alphabet, no line breaks) and decoding of either the
 * standard or the URL-safe alphabet, padded or not (e.g. a JWS payload).
 */
public final class EncryptUtil {

    private EncryptUtil() {
    }

    public static String encodeToString(byte[] input) {
        // NO_WRAP keeps the result on one line.
        return Base64.encodeToString(input, Base64.NO_WRAP);
    }

    /** Throws IllegalArgumentException when the input is not Base64. */
    public static byte[] decode(String input) {
        // '-' and '_' are mapped to '+' and '/', so both alphabets decode. A null input throws
        // NullPointerException.
        return Base64.decode(input.replace('-', '+').replace('_', '/'), Base64.DEFAULT);
    }
}

package com.lanrato.riversdk.common.encrypt;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Request signatures: every method returns the lowercase hex MD5 of the UTF-8 bytes of its input
 * (32 characters; "" for null), so a server that knows the same input and secret reproduces the
 * sign. The several names are kept because different callers use different ones.
 */
public final class EncryptUtils {

    private EncryptUtils() {
    }

    public static String encrypt(String text) {
        return md5Hex(text);
    }

    public static String encryptSign(String text) {
        return md5Hex(text);
    }

    public static String encode(String text) {
        return md5Hex(text);
    }

    public static String sign(String text) {
        return md5Hex(text);
    }

    public static String hash(String text) {
        return md5Hex(text);
    }

    public static String digest(String text) {
        return md5Hex(text);
    }

    /**
     * Every public alias ends here, so changing the digest changes every caller's sign.
     */
    private static String md5Hex(String text) {
        // Null gives "" rather than a 32-character digest.
        if (text == null) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // "& 0xF" drops the sign of negative bytes, and each nibble gets its own digit.
                // Byte 0x0A gives "0a", so the length stays 32.
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5.
            throw new IllegalStateException(e);
        }
    }
}

package com.lanrato.riversdk.common.encrypt;

import com.lanrato.riversdk.common.log.LogHelper;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption and decryption of byte arrays with a given transformation (e.g.
 * "AES/CBC/PKCS7Padding"), key and IV. Failures are logged and give null.
 */
public final class AesUtil {
    public static final String TAG = "AesUtil";

    private AesUtil() {
    }

    /**
     * Null on any failure; callers must check.
     */
    public static byte[] encrypt(byte[] input, byte[] key, String transformation, byte[] iv) {
        return doFinal(Cipher.ENCRYPT_MODE, input, key, transformation, iv);
    }

    public static byte[] decrypt(byte[] input, byte[] key, String transformation, byte[] iv) {
        return doFinal(Cipher.DECRYPT_MODE, input, key, transformation, iv);
    }

    private static byte[] doFinal(int mode, byte[] input, byte[] key, String transformation, byte[] iv) {
        try {
            Cipher cipher = getCipher(transformation);
            // A null or empty key throws IllegalArgumentException here, caught below. A key length
            // other than 16, 24 or 32 bytes fails in init.
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            // A null IV suits modes that take none, such as ECB.
            if (iv != null) {
                cipher.init(mode, keySpec, new IvParameterSpec(iv));
            } else {
                cipher.init(mode, keySpec);
            }
            return cipher.doFinal(input);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LogHelper.e(TAG, "AES " + (mode == Cipher.ENCRYPT_MODE ? "encrypt" : "decrypt") + " failed: " + e);
            return null;
        }
    }

    /**
     * PKCS7 and PKCS5 padding are the same for AES; Android's provider knows the PKCS7 name, a
     * desktop JVM only the PKCS5 one, so the other name is tried when the first is unknown.
     */
    private static Cipher getCipher(String transformation) throws GeneralSecurityException {
        try {
            return Cipher.getInstance(transformation);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            // "AES/CBC/PKCS7Padding" is retried as "AES/CBC/PKCS5Padding".
            if (transformation.contains("PKCS7Padding")) {
                return Cipher.getInstance(transformation.replace("PKCS7Padding", "PKCS5Padding"));
            }
            // Other unknown transformations fail as before.
            throw e;
        }
    }
}

/*
 * Wraps AES/CBC with PKCS7 padding and Base64 without line breaks, the byte-level steps that the
 * request encrypt and response decrypt services chain together.
 */
package com.lanrato.riversdk.core.net;

import android.util.Base64;

import com.lanrato.riversdk.common.encrypt.AesUtil;

public class AesCodec {
  private static final String TRANSFORMATION = "AES/CBC/PKCS7Padding";

  public static byte[] decrypt(byte[] input, String key) {
    // The same key bytes are passed twice, as both the AES key and the IV.
    return AesUtil.decrypt(input, key.getBytes(), TRANSFORMATION, key.getBytes());
  }

  public static byte[] encrypt(byte[] input, String key) {
    return AesUtil.encrypt(input, key.getBytes(), TRANSFORMATION, key.getBytes());
  }

  public static byte[] base64Decode(byte[] input) {
    return Base64.decode(input, Base64.NO_WRAP);
  }

  public static byte[] base64Encode(byte[] input) {
    return Base64.encode(input, Base64.NO_WRAP);
  }
}

/*
 * Encrypts a JSON request with a 16-character key, Base64-encodes it as it would travel, then
 * decodes and decrypts it back to the original bytes.
 */
package com.lanrato.riversdk.core.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AesCodecTest {
    private static final String KEY = "0123456789abcdef";

    @Test
    public void encryptedBase64TextDecryptsBackToTheRequest() {
        byte[] plain = "{\"userId\":\"42\",\"gameId\":\"1001\"}".getBytes(StandardCharsets.UTF_8);
        byte[] wire = AesCodec.base64Encode(AesCodec.encrypt(plain, KEY));
        // Checks that the Base64-decoded bytes differ from the plain text, so encryption really
        // changed them before the round trip.
        assertFalse(Arrays.equals(plain, AesCodec.base64Decode(wire)));
        assertArrayEquals(plain, AesCodec.decrypt(AesCodec.base64Decode(wire), KEY));
    }
}

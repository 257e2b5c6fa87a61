package com.lanrato.riversdk.core.codec;

import android.util.Base64;

import com.lanrato.riversdk.common.log.LogHelper;

import java.nio.charset.StandardCharsets;

/**
 * Reversible encoding of the cached account password: Base64 of its UTF-8 bytes, standard
 * alphabet without line breaks, so the encoded text never contains the "-" and "," that
 * AccountCacheManager uses to separate cached accounts.
 */
public final class PasswordCodec {
    public static final String TAG = "PasswordCodec";

    /**
     * volatile for the double-checked locking; the instance holds no state.
     */
    private static volatile PasswordCodec instance;

    private PasswordCodec() {
    }

    public static PasswordCodec getInstance() {
        if (instance == null) {
            synchronized (PasswordCodec.class) {
                if (instance == null) {
                    instance = new PasswordCodec();
                }
            }
        }
        return instance;
    }

    public String encode(String password) {
        if (password == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line. A null password gives null.
        return Base64.encodeToString(password.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    /** A value that is not valid Base64 is returned unchanged. */
    public String decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        try {
            // Bytes are read back as UTF-8, matching encode. A plain value that happens to be
            // valid Base64 is decoded too and comes back changed.
            return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            LogHelper.w(TAG, "decode: value is not Base64, kept as is");
            return encoded;
        }
    }
}

package com.lanrato.riversdk.common.encrypt;

import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the text that a parameter map is signed over: the entries sorted by key (ASCII order)
 * as "key=value" joined with "&", followed directly by the secret key. A null value is written
 * as an empty string. The caller hashes the result with EncryptUtils.
 */
public final class SignUtils {

    private SignUtils() {
    }

    public static String buildSignContent(Map<String, String> params, String secretKey) {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            // Copying into a TreeMap sorts by key in String natural order, so the same entries
            // give the same text whatever order the map keeps. A null key throws here.
            for (Map.Entry<String, String> entry : new TreeMap<>(params).entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                String value = entry.getValue();
                builder.append(entry.getKey()).append('=').append(value == null ? "" : value);
            }
        }
        // The secret is appended with no separator: {b=2, a=1} with key "k" gives "a=1&b=2k". A
        // null secret leaves the joined pairs alone.
        if (secretKey != null) {
            builder.append(secretKey);
        }
        return builder.toString();
    }
}

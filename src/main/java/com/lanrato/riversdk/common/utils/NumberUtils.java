/*
 * Formats a long as decimal text, e.g. -42 gives "-42".
 */
package com.lanrato.riversdk.common.utils;

/**
 * Number helpers.
 */
public class NumberUtils {

    public static String longToString(long value) {
        return String.valueOf(value);
    }
}

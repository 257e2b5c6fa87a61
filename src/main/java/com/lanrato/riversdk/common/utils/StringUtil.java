package com.lanrato.riversdk.common.utils;

/**
 * Older name of {@link StringUtils}, kept for the purchase code that still uses it.
 */
public class StringUtil {

    /**
     * Each method delegates to StringUtils, so any change made there applies to both names.
     */
    public static boolean isEmpty(CharSequence str) {
        return StringUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return StringUtils.isNotEmpty(str);
    }

    public static String stringify(Object obj) {
        return StringUtils.stringify(obj);
    }
}

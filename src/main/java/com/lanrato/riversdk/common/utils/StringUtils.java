package com.lanrato.riversdk.common.utils;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * String checks, and the text form of any object for the logs: an object's own toString() when its
 * class has one, otherwise its Gson JSON; collections, maps and arrays element by element.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence str) {
        // Whitespace is not empty: " " gives false.
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !isEmpty(str);
    }

    /** Null-safe equality; two nulls are equal. */
    public static boolean equals(String a, String b) {
        // Case-sensitive: "a" and "A" differ.
        return a == null ? b == null : a.equals(b);
    }

    public static boolean isEqual(String a, String b) {
        return equals(a, b);
    }

    /** True for a non-empty string of ASCII digits only (no sign). */
    public static boolean isNumeric(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // Only ASCII '0' to '9': "-1", "1.5" and full-width digits give false. There is no
            // length limit, so true does not mean the value fits in an int or long.
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /** Text form of obj for the logs; "null" for null. Never throws. */
    public static String toString(Object obj) {
        if (obj == null) {
            return "null";
        }
        // Collections, arrays and maps are checked before toString(); a Map is not a Collection,
        // so it needs its own branch.
        if (obj instanceof Collection) {
            return join(((Collection<?>) obj).iterator());
        }
        // The class check covers primitive arrays such as int[], which are not Object[]. Array.get
        // boxes their elements.
        if (obj.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("[");
            int length = Array.getLength(obj);
            for (int i = 0; i < length; i++) {
                sb.append(i == 0 ? "" : ", ").append(toString(Array.get(obj, i)));
            }
            return sb.append(']').toString();
        }
        if (obj instanceof Map) {
            StringBuilder sb = new StringBuilder("{");
            boolean first = true;
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
                sb.append(first ? "" : ", ").append(toString(entry.getKey()))
                        .append('=').append(toString(entry.getValue()));
                first = false;
            }
            return sb.append('}').toString();
        }
        try {
            // getMethod returns the most-derived public toString. If only Object declares it, the
            // output would be "Class@hash", so Gson's JSON is used instead.
            if (obj.getClass().getMethod("toString").getDeclaringClass() != Object.class) {
                return obj.toString();
            }
            return GsonProvider.getGson().toJson(obj);
        } catch (Throwable t) {
            // Gson can fail on platform types or reference cycles; the log still gets something.
            return String.valueOf(obj);
        }
    }

    private static String join(Iterator<?> it) {
        StringBuilder sb = new StringBuilder("[");
        while (it.hasNext()) {
            // A separator goes in only when another element follows, so [a, b] has no trailing
            // comma.
            sb.append(toString(it.next())).append(it.hasNext() ? ", " : "");
        }
        return sb.append(']').toString();
    }

    public static String objectToString(Object obj) {
        return toString(obj);
    }

    public static String toLogString(Object obj) {
        return toString(obj);
    }

    public static String toDebugString(Object obj) {
        return toString(obj);
    }

    public static String stringify(Object obj) {
        return toString(obj);
    }

    public static String describe(Object obj) {
        return toString(obj);
    }

    /**
     * Not always JSON: a String comes back without quotes, and an object with its own toString()
     * returns that text.
     */
    public static String toJson(Object obj) {
        return toString(obj);
    }

    public static String toJsonString(Object obj) {
        return toString(obj);
    }

    public static String jsonToString(Object obj) {
        return toString(obj);
    }

    public static String safeToString(Object obj) {
        return toString(obj);
    }

    public static String toSafeString(Object obj) {
        return toString(obj);
    }

    public static String toText(Object obj) {
        return toString(obj);
    }
}

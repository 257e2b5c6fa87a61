package com.lanrato.riversdk.core.constant;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Explanation text for SDK error codes, keyed by code; each region registers its own texts.
 */
public class ErrorMessages {

    /**
     * A concurrent map, so regions can register texts while other threads read them;
     * ConcurrentHashMap rejects null codes and null texts.
     */
    public static final Map<Integer, String> messages = new ConcurrentHashMap<>();
}

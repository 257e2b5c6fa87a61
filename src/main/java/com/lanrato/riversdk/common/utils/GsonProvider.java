package com.lanrato.riversdk.common.utils;

import com.google.gson.Gson;

/**
 * The one Gson instance shared by the SDK.
 */
public class GsonProvider {
    /**
     * Gson is thread-safe, so one instance serves every thread. getGson and getInstance return the
     * same object.
     */
    private static final Gson GSON = new Gson();

    public static Gson getGson() {
        return GSON;
    }

    public static Gson getInstance() {
        return GSON;
    }
}

package com.lanrato.riversdk.core;

/**
 * Holds the SDK-wide debug switch (meta-data RiverSDK.DebugMode): the application hook sets it
 * before anything logs, and the log setup reads it.
 */
public class FunctionListApi {

    /**
     * Volatile so that logging code on other threads sees a value the application hook set.
     */
    private static volatile boolean debugMode;

    public static void setDebug(boolean isDebug) {
        debugMode = isDebug;
    }

    public static boolean isDebugMode() {
        return debugMode;
    }
}

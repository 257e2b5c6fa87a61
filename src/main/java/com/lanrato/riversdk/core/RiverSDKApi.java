package com.lanrato.riversdk.core;

import com.lanrato.riversdk.global.GlobalSDKApi;

/**
 * The SDK's entry as games call it: the global SDK's API (GlobalSDKApi) as one shared instance.
 */
public class RiverSDKApi extends GlobalSDKApi {
    /**
     * volatile makes the fully constructed instance visible to other threads under double-checked
     * locking.
     */
    private static volatile RiverSDKApi instance;

    /**
     * Lazily created, with one instance for the class's lifetime.
     */
    public static RiverSDKApi getInstance() {
        if (instance == null) {
            synchronized (RiverSDKApi.class) {
                if (instance == null) {
                    instance = new RiverSDKApi();
                }
            }
        }
        return instance;
    }
}

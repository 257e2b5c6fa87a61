package com.lanrato.riversdk.component.core.model;

import android.text.TextUtils;

import java.util.EnumMap;
import java.util.Map;

/**
 * The platforms the SDK knows and each one's settings: configs holds the login and social
 * settings, purchaseConfigs the store settings. Every platform has an entry in both from the
 * start, not configured until its setter runs.
 */
public class PlatformInfo {

    public enum Platform {
        GOOGLEPLAY,
        FACEBOOK,
        TWITTER,
        LINE,
        NAVER,
        KAKAO,
        HUAWEI,
        ONESTORE,
        THIRD_PARTY
    }

    /**
     * One platform's settings. Which field holds what depends on the platform; see the setters.
     */
    public static class PlatformConfig {
        private final String name;
        /**
         * Volatile so that isConfigured sees the latest flag without taking the lock that set()
         * holds.
         */
        private volatile boolean configured;
        private String appId;
        private String apiKey;
        private String ext;
        private boolean debugMode;

        public PlatformConfig(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean isConfigured() {
            return configured;
        }

        public String getAppId() {
            return appId;
        }

        public String getApiKey() {
            return apiKey;
        }

        public String getExt() {
            return ext;
        }

        public boolean isDebugMode() {
            return debugMode;
        }

        /**
         * Stores the values; the platform counts as configured once it has an app id or a key.
         */
        private synchronized void set(String appId, String apiKey, String ext, boolean debugMode) {
            this.appId = appId;
            this.apiKey = apiKey;
            this.ext = ext;
            this.debugMode = debugMode;
            // Ext and debugMode alone do not count. For example, Naver with only a cafe id stays
            // unconfigured. Each call replaces all four fields, so an empty id here also clears a
            // flag that markConfigured set.
            this.configured = !TextUtils.isEmpty(appId) || !TextUtils.isEmpty(apiKey);
        }

        private void markConfigured() {
            // Only the flag changes and the stored values stay. A later set() works the flag out
            // again from the id and key.
            this.configured = true;
        }
    }

    /**
     * Every Platform has an entry in both maps once the static block has run, so get() on them
     * gives a non-null config.
     */
    public static final Map<Platform, PlatformConfig> configs = new EnumMap<>(Platform.class);
    public static final Map<Platform, PlatformConfig> purchaseConfigs = new EnumMap<>(Platform.class);

    private static final PlatformInfo INSTANCE = new PlatformInfo();

    static {
        // This runs after both maps exist, because static initializers run in textual order. So
        // the setters below always find an entry.
        init();
    }

    private PlatformInfo() {
    }

    public static PlatformInfo getInstance() {
        return INSTANCE;
    }

    /**
     * Adds an unconfigured entry for each platform that has none; settings already made stay.
     */
    public static synchronized void init() {
        for (Platform platform : Platform.values()) {
            // containsKey keeps an existing entry, so calling init() again does not reset any
            // settings.
            if (!configs.containsKey(platform)) {
                configs.put(platform, new PlatformConfig(platform.name()));
            }
            if (!purchaseConfigs.containsKey(platform)) {
                purchaseConfigs.put(platform, new PlatformConfig(platform.name()));
            }
        }
    }

    /**
     * Kakao sharing needs no keys of its own, so it only has to be marked configured.
     */
    public static void initKakao() {
        // If setLineChannelId or another set() on this entry runs later, it works out the flag
        // again from its own arguments.
        configs.get(Platform.KAKAO).markConfigured();
    }

    /**
     * Line sharing needs no keys of its own, so it only has to be marked configured.
     */
    public static void initLine() {
        // A later setLineChannelId with an empty channel id turns this flag off again.
        configs.get(Platform.LINE).markConfigured();
    }

    /**
     * Google sign-in: the server client id, and the screen orientation in ext.
     */
    public static void setGoogleConfig(String serverClientId, int screenOrientation) {
        // The orientation is kept as text: 1 is stored as ext "1". Only the client id decides
        // whether the entry is configured.
        configs.get(Platform.GOOGLEPLAY).set(serverClientId, null, String.valueOf(screenOrientation), false);
    }

    public static void setFacebookAppId(String appId) {
        configs.get(Platform.FACEBOOK).set(appId, null, null, false);
    }

    public static void setLineChannelId(String channelId) {
        configs.get(Platform.LINE).set(channelId, null, null, false);
    }

    public static void setHuaweiAppId(String appId) {
        configs.get(Platform.HUAWEI).set(appId, null, null, false);
    }

    /**
     * Naver: client id as app id, client secret as api key, cafe id in ext.
     */
    public static void setNaverConfig(String cafeId, String clientId, String clientSecret, boolean debugMode) {
        // The arguments come in a different order from how they are stored: cafeId goes to ext,
        // not to the app id.
        configs.get(Platform.NAVER).set(clientId, clientSecret, cafeId, debugMode);
    }

    /**
     * Twitter: consumer key as app id, consumer secret as api key.
     */
    public static void setTwitterConfig(String consumerKey, String consumerSecret, boolean debugMode) {
        configs.get(Platform.TWITTER).set(consumerKey, consumerSecret, null, debugMode);
    }

    /**
     * Google Play billing: the licence public key.
     */
    public static void setGoogleApiKey(String apiKey) {
        // This goes to the purchase map, so the Google sign-in entry in configs stays untouched.
        purchaseConfigs.get(Platform.GOOGLEPLAY).set(null, apiKey, null, false);
    }

    public static void setHuaweiApiKey(String apiKey) {
        purchaseConfigs.get(Platform.HUAWEI).set(null, apiKey, null, false);
    }

    /**
     * The store counts as configured if either the app id or the key is non-empty.
     */
    public static void setOneStoreConfig(String appId, String apiKey) {
        purchaseConfigs.get(Platform.ONESTORE).set(appId, apiKey, null, false);
    }
}

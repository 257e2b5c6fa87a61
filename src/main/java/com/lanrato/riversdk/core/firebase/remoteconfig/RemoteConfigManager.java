package com.lanrato.riversdk.core.firebase.remoteconfig;

import android.content.Context;

import com.lanrato.riversdk.common.utils.PrefsUtils;

/**
 * Keeps the values read from Firebase remote config: this app's config (under a key named after
 * the package) and the prediction events.
 */
public class RemoteConfigManager {

    private static final String PREFS_NAME = "riversdk_remote_config";
    private static final String KEY_CONFIG = "config";
    private static final String KEY_EVENTS = "prediction_events";

    private static final RemoteConfigManager INSTANCE = new RemoteConfigManager();

    private RemoteConfigManager() {
    }

    public static RemoteConfigManager getInstance() {
        return INSTANCE;
    }

    /**
     * Remote config key of this app's config, e.g. "config_com_example_game".
     */
    public static String getConfigKey(Context context) {
        // Every dot becomes an underscore, so "com.example.game" gives "config_com_example_game".
        return "config_" + context.getPackageName().replace('.', '_');
    }

    public void saveConfig(Context context, String config) {
        // Each save overwrites the last. null is stored as "", so a cleared value and an empty one
        // look the same.
        PrefsUtils.putString(context, PREFS_NAME, KEY_CONFIG, config == null ? "" : config);
    }

    /**
     * The same rule applies: null is stored as "", replacing the previous events.
     */
    public void saveEvents(Context context, String events) {
        PrefsUtils.putString(context, PREFS_NAME, KEY_EVENTS, events == null ? "" : events);
    }
}

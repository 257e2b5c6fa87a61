package com.lanrato.riversdk.core.model;

import com.lanrato.riversdk.common.log.LogHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills the SDK configuration map from the config class: every public static field of
 * com.lanrato.riversdk.core.config.SDKConfig becomes an entry named after the field.
 */
public class ConfigDataLoader {
    public static final String TAG = "ConfigDataLoader";

    /**
     * Looked up by name, as SdkInformation.init is given it.
     */
    private static final String CONFIG_CLASS = "com.lanrato.riversdk.core.config.SDKConfig";

    private ConfigDataLoader() {
    }

    public static void load(DataMap dataMap) {
        if (dataMap == null) {
            return;
        }
        Class<?> configClass;
        try {
            // forName also initialises the class, running its static initialisers.
            configClass = Class.forName(CONFIG_CLASS);
        } catch (ClassNotFoundException e) {
            LogHelper.e(TAG, "config class not found: " + CONFIG_CLASS);
            return;
        }
        // getFields lists public fields only, inherited ones included. Instance fields are skipped
        // because there is no object to read them from.
        for (Field field : configClass.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                Object value = field.get(null);
                if (value != null) {
                    // Values become text: an int 3 gives "3". Null fields are skipped, so an entry
                    // of that name already in the map is kept.
                    dataMap.putStringData(field.getName(), String.valueOf(value));
                }
            } catch (IllegalAccessException e) {
                LogHelper.e(TAG, "cannot read config field " + field.getName() + ": " + e);
            }
        }
        // Counts every entry in the map, including ones that were there before this load.
        LogHelper.d(TAG, "loaded " + dataMap.size() + " config entries from " + CONFIG_CLASS);
    }
}

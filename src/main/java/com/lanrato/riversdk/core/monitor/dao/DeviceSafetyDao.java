package com.lanrato.riversdk.core.monitor.dao;

import android.content.Context;

import com.lanrato.riversdk.common.utils.PrefsUtils;

/**
 * Remembers whether this install has already asked for a SafetyNet attestation, so it is asked
 * only once.
 */
public class DeviceSafetyDao {

    private static final String PREFS_NAME = "riversdk_device_safety";
    private static final String KEY_REQUESTED = "safetynet_requested";

    public boolean hasRequestSafetyNet(Context context) {
        return PrefsUtils.getBoolean(context, PREFS_NAME, KEY_REQUESTED, false);
    }

    /**
     * Nothing here clears the flag. hasRequestSafetyNet stays true until the app's data is
     * removed.
     */
    public void setRequestedSafetyNet(Context context) {
        PrefsUtils.putBoolean(context, PREFS_NAME, KEY_REQUESTED, true);
    }
}

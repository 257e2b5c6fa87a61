package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Reads the device's ANDROID_ID and derives a UUID from it. Where the id is missing or is the
 * value many old devices share, a random UUID stands in; callers persist what they get.
 */
public class AndroidIdHelper {
    /** The ANDROID_ID that a batch of Android 2.2 devices all report. */
    private static final String BROKEN_ANDROID_ID = "9774d56d682e549c";

    private final String androidId;
    private final UUID uuid;

    public AndroidIdHelper(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // An unusable id gives a new random UUID on every construction, so the result differs
        // between instances and runs unless the caller stores it.
        if (id == null || id.isEmpty() || BROKEN_ANDROID_ID.equals(id)) {
            androidId = null;
            uuid = UUID.randomUUID();
        } else {
            androidId = id;
            // nameUUIDFromBytes makes a version 3 (MD5-based) UUID, so the same ANDROID_ID always
            // gives the same UUID.
            uuid = UUID.nameUUIDFromBytes(id.getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * @return the UUID derived from ANDROID_ID, or a random one when ANDROID_ID is unusable
     */
    public UUID getUuid() {
        return uuid;
    }

    /**
     * @return ANDROID_ID, or getUuid() as text when ANDROID_ID is unusable; never null
     */
    public String getAndroidId() {
        return androidId != null ? androidId : uuid.toString();
    }
}

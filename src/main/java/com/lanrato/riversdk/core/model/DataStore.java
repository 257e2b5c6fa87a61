package com.lanrato.riversdk.core.model;

import android.content.Context;
import android.os.Bundle;

/**
 * Persistent key/value storage of the SDK (login and purchase records).
 */
public interface DataStore {

    /**
     * Preference file of the login data kept across logins (accounts, password, login type); the
     * same file BaseLoginDao writes under LOGIN_SP_NAME.
     */
    String ACCOUNT_STORAGE = "RIVERSDK_LOGIN_SP_STORAGE";

    /**
     * Preference file of the logged-in user's data (bind state, display name), cleared on logout;
     * the same file BaseLoginDao writes under REALTIME_SP_NAME.
     */
    String COMMON_STORAGE = "RIVERSDK_REALITIME_LOGIN_SP_STORAGE";

    /**
     * The file names above must match BaseLoginDao's names exactly. Data written under another
     * name is not seen by the other side.
     */
    void setBool(Context context, String key, boolean value);

    void setInt(Context context, String key, int value);

    void setLong(Context context, String key, long value);

    void setString(Context context, String key, String value);

    /**
     * Stores every entry of the bundle under its own key.
     */
    void setBundle(Context context, Bundle bundle);

    String getString(Context context, String key, String defaultValue);

    boolean getBool(Context context, String key, boolean defaultValue);

    int getInt(Context context, String key, int defaultValue);

    long getLong(Context context, String key, long defaultValue);
}

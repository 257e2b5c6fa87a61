package com.lanrato.riversdk.core.login.cache;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.login.model.UserType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the last successful login answer of each login type in preferences, so that a login whose
 * request fails on the network can go on with the cached answer.
 */
public class LoginCacheManager {
    public static final String TAG = "LoginCacheManager";

    private static final String CACHE_SP_NAME = "RIVERSDK_LOGIN_CACHE_STORAGE";
    private static final String KEY_PREFIX = "PREF_LOGIN_CACHE_";
    private static final String FIELD_TYPE = "type";
    private static final String FIELD_UNIQUE_ID = "uniqueId";
    private static final String FIELD_RESULT = "result";

    private LoginCacheManager() {
    }

    /**
     * Stores the entry as the cached login of its type, replacing the previous one.
     */
    public static void saveCache(Context context, LoginCacheEntry entry) {
        // Entries without a type or a result are dropped without a log.
        if (context == null || entry == null || entry.getLoginType() == null || entry.getLoginResult() == null) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            // Stored by constant name and read back with toUserType. Renaming a constant makes old
            // entries unreachable, since the key uses the name too.
            json.put(FIELD_TYPE, entry.getLoginType().name());
            json.put(FIELD_UNIQUE_ID, entry.getLoginUniqueId());
            json.put(FIELD_RESULT, entry.getLoginResult());
        } catch (JSONException e) {
            LogHelper.e(TAG, "saveCache error:" + e.getMessage());
            return;
        }
        // One key per type: PREF_LOGIN_CACHE_GOOGLE_TYPE holds only the last Google login. Saving
        // another account of that type replaces it.
        PrefsUtils.putString(context, CACHE_SP_NAME, key(entry.getLoginType()), json.toString());
        LogHelper.d(TAG, "saveCache " + entry);
    }

    /**
     * Removes the cached login of the type.
     */
    public static void clearCache(Context context, UserType type) {
        if (context == null || type == null) {
            return;
        }
        PrefsUtils.remove(context, CACHE_SP_NAME, key(type));
        LogHelper.d(TAG, "clearCache type=" + type);
    }

    /**
     * The cached login of the type made with the given unique id, or null. An entry stored without
     * a unique id (migrate-code logins kept as anonymous ones) matches any id of its type.
     */
    public static LoginCacheEntry findCache(Context context, UserType type, String uniqueId) {
        if (context == null || type == null) {
            return null;
        }
        String text = PrefsUtils.getString(context, CACHE_SP_NAME, key(type), "");
        if (StringUtils.isEmpty(text)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            // optString gives "" when the field is missing, so such entries match any id.
            String cachedId = json.optString(FIELD_UNIQUE_ID);
            String wantedId = uniqueId == null ? "" : uniqueId;
            // For example, cached "u1" asked with "u2" gives null, while a cached "" matches "u2".
            if (StringUtils.isNotEmpty(cachedId) && !cachedId.equals(wantedId)) {
                return null;
            }
            JSONObject result = json.optJSONObject(FIELD_RESULT);
            if (result == null) {
                return null;
            }
            return new LoginCacheEntry.Builder()
                    .setLoginType(UserType.toUserType(json.optString(FIELD_TYPE)))
                    .setLoginUniqueId(cachedId)
                    .setLoginResult(result)
                    .build();
        } catch (JSONException e) {
            // Unreadable text gives null each time but stays stored until clearCache or the next
            // save.
            LogHelper.e(TAG, "findCache error:" + e.getMessage());
            return null;
        }
    }

    /**
     * Records that a login of requestType went on with the cached entry because its request
     * failed with the given error.
     */
    public static void markCacheUsed(UserType requestType, String error, LoginCacheEntry entry) {
        // Only logs. The cache is left as it is.
        LogHelper.w(TAG, "login cache used requestType=" + requestType + " entry=" + entry + " error=" + error);
    }

    private static String key(UserType type) {
        return KEY_PREFIX + type.name();
    }
}

/*
 * Declares the SharedPreferences keys for login data, added to the keys in PrefKeys. They cover
 * user mode, agreement and privacy or age-dialog state, display name, floating-view settings, and
 * a binding, name and account key for each provider. Every value is the constant's name prefixed
 * with PREF_. Changing a value moves where the data is stored, so entries saved under the old key
 * are no longer found.
 */
package com.lanrato.riversdk.global.model;

import com.lanrato.riversdk.core.model.PrefKeys;

/**
 * @desc 用于SharedPreferencesUtils 存储的PrefKeys
 */

public class LoginPrefKeys extends PrefKeys {

    public static final String HUAWEI_NAME = "PREF_HUAWEI_NAME";
    public static final String HUAWEI_ACCOUNT = "PREF_HUAWEI_ACCOUNT";
    public static final String FIRST_MIGRATE_CODE_LOGIN = "PREF_FIRST_MIGRATE_CODE_LOGIN";
    public static final String AGREEMENT_STATE = "PREF_AGREEMENT_STATE";
    public static final String USER_MODE = "PREF_USER_MODE";
    public static final String DISPLAY_NAME = "PREF_DISPLAY_NAME";
    public static final String FLOAT_VIEW_URL = "PREF_FLOAT_VIEW_URL";
    public static final String FLOAT_VIEW_FUN_INFO = "PREF_FLOAT_VIEW_FUN_INFO";
    public static final String FLOATVIEW_NEVER_SHOW = "PREF_FLOATVIEW_NEVER_SHOW";
    public static final String SHOW_PRIVACY_RULE = "PREF_SHOW_PRIVACY_RULE";
    public static final String SHOW_AGE_CLASSIFICATION_DIALOG = "PREF_SHOW_AGE_CLASSIFICATION_DIALOG";
    /**
     * Each provider group follows the pattern IS_BIND_x, x_NAME, x_ACCOUNT, matching the binding,
     * name and account fields held in GlobalUserInfo.
     */
    public static final String IS_BIND_GP = "PREF_IS_BIND_GP";
    public static final String GP_NAME = "PREF_GP_NAME";
    public static final String GP_ACCOUNT = "PREF_GP_ACCOUNT";
    public static final String IS_BIND_FB = "PREF_IS_BIND_FB";
    public static final String FB_NAME = "PREF_FB_NAME";
    public static final String FB_ACCOUNT = "PREF_FB_ACCOUNT";
    public static final String IS_BIND_TW = "PREF_IS_BIND_TW";
    public static final String TW_NAME = "PREF_TW_NAME";
    public static final String TW_ACCOUNT = "PREF_TW_ACCOUNT";
    public static final String IS_BIND_LINE = "PREF_IS_BIND_LINE";
    public static final String LINE_NAME = "PREF_LINE_NAME";
    public static final String LINE_ACCOUNT = "PREF_LINE_ACCOUNT";
    public static final String IS_BIND_NAVER = "PREF_IS_BIND_NAVER";
    public static final String NAVER_NAME = "PREF_NAVER_NAME";
    public static final String NAVER_ACCOUNT = "PREF_NAVER_ACCOUNT";
    
    /**
     * Huawei's binding key sits here, apart from its name and account keys at the top.
     */
    public static final String IS_BIND_HUAWEI = "PREF_IS_BIND_HUAWEI";
    
}

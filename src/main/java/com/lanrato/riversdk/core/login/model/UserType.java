package com.lanrato.riversdk.core.login.model;

import com.lanrato.riversdk.component.core.model.PlatformInfo;

/**
 * The kinds of account a user logs in with. The constant name is what is stored in preferences,
 * sent to the game and listed in the g1_sdk_third_login_type_array resource.
 */
public enum UserType {
    NULL_TYPE,
    NORMAL_TYPE,
    /**
     * Constant names are stored and sent as they are. Renaming any constant makes stored entries
     * read back as NULL_TYPE.
     */
    ANYNOMOUS_TYPE,
    FACEBOOK_TYPE,
    GOOGLE_TYPE,
    TWITTER_TYPE,
    LINE_TYPE,
    NAVER_TYPE,
    HUAWEI_TYPE,
    MIGRATE_CODE;

    /**
     * The type of the given name; null, empty or unknown names give NULL_TYPE.
     */
    public static UserType toUserType(String name) {
        if (name == null) {
            return NULL_TYPE;
        }
        for (UserType type : values()) {
            // Case and surrounding spaces are ignored, so " google_type " gives GOOGLE_TYPE.
            if (type.name().equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return NULL_TYPE;
    }

    /**
     * The login type of a sign-in platform; platforms without a login give NULL_TYPE.
     */
    public static UserType toUserType(PlatformInfo.Platform platform) {
        if (platform == null) {
            return NULL_TYPE;
        }
        switch (platform) {
            case GOOGLEPLAY:
                return GOOGLE_TYPE;
            case FACEBOOK:
                return FACEBOOK_TYPE;
            case TWITTER:
                return TWITTER_TYPE;
            case LINE:
                return LINE_TYPE;
            case NAVER:
                return NAVER_TYPE;
            case HUAWEI:
                return HUAWEI_TYPE;
            default:
                // Platforms not listed above, including ones added later, give NULL_TYPE.
                return NULL_TYPE;
        }
    }
}

/*
 * Maps each UserType to the short text that login and bind reports carry as their loginType. Null,
 * and any type without a case, gives unknown.
 */
package com.lanrato.riversdk.core.monitor.constants;

import com.lanrato.riversdk.core.login.model.UserType;

/**
 * Names the login and bind reports use for each account type.
 */
public class CallLoginType {

    public static final String ACCOUNT = "account";
    public static final String GUEST = "guest";
    public static final String FACEBOOK = "facebook";
    public static final String GOOGLE = "google";
    public static final String TWITTER = "twitter";
    public static final String LINE = "line";
    public static final String NAVER = "naver";
    public static final String HUAWEI = "huawei";
    public static final String MIGRATE_CODE = "migrate_code";
    public static final String UNKNOWN = "unknown";

    /**
     * For example, GOOGLE_TYPE gives "google", while a UserType constant with no case below falls
     * to default and reports "unknown".
     */
    public static String get(UserType userType) {
        if (userType == null) {
            return UNKNOWN;
        }
        switch (userType) {
            case NORMAL_TYPE:
                return ACCOUNT;
            case ANYNOMOUS_TYPE:
                return GUEST;
            case FACEBOOK_TYPE:
                return FACEBOOK;
            case GOOGLE_TYPE:
                return GOOGLE;
            case TWITTER_TYPE:
                return TWITTER;
            case LINE_TYPE:
                return LINE;
            case NAVER_TYPE:
                return NAVER;
            case HUAWEI_TYPE:
                return HUAWEI;
            case MIGRATE_CODE:
                return MIGRATE_CODE;
            default:
                return UNKNOWN;
        }
    }
}

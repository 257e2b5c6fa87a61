/*
 * Gathers string key names for Facebook features: post and friend ids, profile fields, tokens,
 * permissions, expiration and login behavior. ACCESS_TOKEN and USER_ID share their values with
 * TokenParams.
 */
package com.lanrato.riversdk.core.social;

public class FacebookParams {
    public static final String POST_ID = "postId";
    public static final String REQUEST = "request";
    public static final String FRIENDS_ID = "friendsId";
    public static final String FBID = "fbid";
    public static final String NAME = "name";
    public static final String PICTURE = "picture";
    public static final String BUSINESS_TOKEN = "businessToken";
    public static final String ACCESS_TOKEN = "accessToken";
    public static final String PERMISSIONS = "permissions";
    public static final String USER_ID = "userId";
    public static final String EXPIRATION = "expiration";
    public static final String MSG = "msg";
    public static final String INVITE_TOKEN = "inviteToken";
    /**
     * Unlike its camel-case siblings, this value is upper case with no underscore inside
     * LOGINBEHAVIOR, so match it exactly.
     */
    public static final String FB_LOGIN_BEHAVIOR = "FB_LOGINBEHAVIOR";
}

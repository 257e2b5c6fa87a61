/*
 * Lists the supported social platforms and converts between each constant and its lowercase string
 * name.
 */
package com.lanrato.riversdk.core.share;

public enum  SocialType {

    MESSENGER_TYPE,
    LINE_TYPE,
    FACEBOOK_TYPE,
    TWITTER_TYPE,
    KAKAO_TYPE;

    /**
     * Matching is exact and case-sensitive: "Facebook" returns null, as does any unknown name; a
     * null argument throws NullPointerException from the string switch.
     */
    public static SocialType toSocialType(String type) {
        switch (type) {
            case "facebook":
                return FACEBOOK_TYPE;
            case "messenger":
                return MESSENGER_TYPE;
            case "twitter":
                return TWITTER_TYPE;
            case "line":
                return LINE_TYPE;
            case "kakao":
                return KAKAO_TYPE;
        }
        return null;
    }

    /**
     * Inverse of toSocialType; every constant has a case, so the trailing null is there only
     * because Java requires a return after a switch without default.
     */
    public String getSimpleName() {
        switch (this) {
            case KAKAO_TYPE:
                return "kakao";
            case LINE_TYPE:
                return "line";
            case TWITTER_TYPE:
                return "twitter";
            case MESSENGER_TYPE:
                return "messenger";
            case FACEBOOK_TYPE:
                return "facebook";
        }
        return null;
    }
}

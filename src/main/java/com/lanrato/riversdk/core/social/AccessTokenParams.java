/*
 * Holds the single key name "accessToken", same value as FacebookParams.ACCESS_TOKEN.
 */
package com.lanrato.riversdk.core.social;

public class AccessTokenParams {
    public AccessTokenParams() {
    }

    public static final String ACCESS_TOKEN = "accessToken";
}

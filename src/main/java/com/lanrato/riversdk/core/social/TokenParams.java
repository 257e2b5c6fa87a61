/*
 * Repeats two key names whose values match FacebookParams.ACCESS_TOKEN and USER_ID.
 */
package com.lanrato.riversdk.core.social;

public class TokenParams {
    public TokenParams() {
    }

    public static final String ACCESS_TOKEN = "accessToken";
    public static final String USER_ID = "userId";
}

/*
 * Names four login keys; each constant's value is exactly its own upper-case name, unlike the
 * camel-case keys elsewhere.
 */
package com.lanrato.riversdk.core.social;

public class LoginKeys {
    public LoginKeys() {
    }

    public static final String LOGIN_TOKEN = "LOGIN_TOKEN";
    public static final String LOGIN_SECRET = "LOGIN_SECRET";
    public static final String LOGIN_USERID = "LOGIN_USERID";
    public static final String LOGIN_USERNAME = "LOGIN_USERNAME";
}

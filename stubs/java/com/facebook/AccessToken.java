// Stand-in for the Facebook SDK (facebook-core) AccessToken: the signed-in user's token, kept as
// the current one while the user stays logged in.
package com.facebook;

public class AccessToken {

    private static volatile AccessToken currentAccessToken;

    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }
}

// Stand-in for Google sign-in (play-services-auth) GoogleSignInAccount: the signed-in Google
// account with the tokens the game server verifies.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String serverAuthCode;
    private final String displayName;

    public GoogleSignInAccount(String id, String idToken, String serverAuthCode, String displayName) {
        this.id = id;
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.displayName = displayName;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getDisplayName() {
        return displayName;
    }
}

// Stand-in for Google sign-in (play-services-auth) GoogleSignInApi: signing in returns the account
// the stand-in was given with setAccount, as the real service does after the user has picked that
// account; without one the sign-in ends cancelled, as when the user closes the account chooser.
// The system property standin.google.account=NAME gives an account named NAME from the start (for
// `./start`); verifyIdToken stands in for Google's token check that the game server makes.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleSignInApi {

    /**
     * Status code of a sign-in the user cancelled (GoogleSignInStatusCodes.SIGN_IN_CANCELLED).
     */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount account = fromProperty(System.getProperty("standin.google.account"));
    /** The accounts whose id tokens sign-ins handed out, by id token. */
    private static final Map<String, GoogleSignInAccount> issued = new ConcurrentHashMap<>();

    private static GoogleSignInAccount fromProperty(String name) {
        return name == null || name.isEmpty() ? null
                : new GoogleSignInAccount("gp-" + name, "gp-id-token-" + name, "gp-auth-code-" + name, name);
    }

    /**
     * The account an id token was handed out for, or null for a token no sign-in returned (the
     * check Google's token endpoint makes for the game server).
     */
    public static GoogleSignInAccount verifyIdToken(String idToken) {
        return idToken == null ? null : issued.get(idToken);
    }

    /**
     * The account sign-ins return from now on; null makes them end cancelled.
     */
    public static void setAccount(GoogleSignInAccount signInAccount) {
        account = signInAccount;
    }

    public PendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount current = account;
        if (current == null) {
            return new PendingResult<>(new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED)));
        }
        if (current.getIdToken() != null) {
            issued.put(current.getIdToken(), current);
        }
        return new PendingResult<>(new GoogleSignInResult(current, new Status(CommonStatusCodes.SUCCESS)));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        // Signing out clears nothing here, unlike the library, where the next sign-in must pick an
        // account again; silentSignIn keeps returning the same account.
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}

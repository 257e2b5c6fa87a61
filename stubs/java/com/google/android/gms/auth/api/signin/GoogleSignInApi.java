// Stand-in for Google sign-in (play-services-auth) GoogleSignInApi: signing in returns the account
// the stand-in was given with setAccount, as the real service does after the user has picked that
// account; without one the sign-in ends cancelled, as when the user closes the account chooser.
// Unlike the real API the results come back directly instead of through a PendingResult.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {

    /**
     * Status code of a sign-in the user cancelled (GoogleSignInStatusCodes.SIGN_IN_CANCELLED).
     */
    public static final int SIGN_IN_CANCELLED = 12501;

    private static volatile GoogleSignInAccount account;

    /**
     * The account sign-ins return from now on; null makes them end cancelled.
     */
    public static void setAccount(GoogleSignInAccount signInAccount) {
        account = signInAccount;
    }

    public GoogleSignInResult silentSignIn(GoogleApiClient client) {
        GoogleSignInAccount current = account;
        if (current == null) {
            return new GoogleSignInResult(null, new Status(SIGN_IN_CANCELLED));
        }
        return new GoogleSignInResult(current, new Status(CommonStatusCodes.SUCCESS));
    }

    public Status signOut(GoogleApiClient client) {
        return new Status(CommonStatusCodes.SUCCESS);
    }
}

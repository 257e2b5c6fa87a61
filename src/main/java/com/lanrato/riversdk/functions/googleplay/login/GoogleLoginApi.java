/*
 * Wraps Google sign-in for one activity. init builds a GoogleApiClient that asks for an ID token
 * and a server auth code for the given server client id. onStart, onStop and onDestroy connect and
 * disconnect it along the activity's lifecycle. signIn and signOut run against that client and
 * report through finish, which sets the activity's result and closes it. A connection failure that
 * Google Play services can resolve starts a resolution. Its answer comes back through
 * onActivityResult, which either reconnects or ends with the service-failure code.
 */
package com.lanrato.riversdk.functions.googleplay.login;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Google sign-in and sign-out for GoogleActivity. Once the Google API client is connected the
 * activity asks for sign-in or sign-out; the outcome is set as the activity's result and the
 * activity finishes: 30003 success (sign-in: authCode, idToken, userId; sign-out: code, msg),
 * 30002 Google Play services unavailable (msg), 30004 failure, RESULT_CANCELED when the user
 * cancelled the sign-in.
 */
public class GoogleLoginApi {
    public static final String TAG = "GoogleLoginApi";

    public static final int RESULT_SERVICE_FAILURE = 30002;
    public static final int RESULT_SUCCESS = 30003;
    public static final int RESULT_FAILURE = 30004;

    /**
     * This request code lets onActivityResult tell the resolution's answer apart from other
     * results the activity receives.
     */
    private static final int REQUEST_RESOLVE_CONNECTION = 60010;

    /**
     * apiClient is null before init and after onDestroy. signIn and signOut pass it straight to
     * the Google API, so they need init first.
     */
    private GoogleApiClient apiClient;
    private String serverClientId;

    /**
     * Builds the Google API client; the callbacks hear of its connection.
     */
    public void init(FragmentActivity activity, String serverClientId,
                     GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                     GoogleApiClient.OnConnectionFailedListener failedListener) {
        LogHelper.i(TAG, "init serverClientId=" + serverClientId);
        this.serverClientId = serverClientId;
        // Both the ID token and the server auth code are requested for the same server client id.
        // The returned account therefore carries both for that backend client.
        GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(serverClientId)
                .requestServerAuthCode(serverClientId)
                .build();
        apiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, options)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(failedListener)
                .build();
    }

    public void onStart() {
        if (apiClient != null) {
            // connect is asynchronous; the callbacks given to init hear when the connection is
            // made.
            apiClient.connect();
        }
    }

    public void onStop() {
        if (apiClient != null) {
            // The client is kept here so the next onStart can reconnect it; only onDestroy drops
            // it.
            apiClient.disconnect();
        }
    }

    public void onDestroy() {
        if (apiClient != null) {
            apiClient.disconnect();
            apiClient = null;
        }
    }

    public void signIn(Activity activity) {
        LogHelper.i(TAG, "signIn serverClientId=" + serverClientId);
        // silentSignIn shows no UI and answers through the callback. Any status other than a
        // cancel, including one that needs user interaction, ends in RESULT_FAILURE.
        Auth.GoogleSignInApi.silentSignIn(apiClient).setResultCallback((GoogleSignInResult result) -> {
            if (result != null && result.isSuccess() && result.getSignInAccount() != null) {
                GoogleSignInAccount account = result.getSignInAccount();
                Intent data = new Intent();
                data.putExtra("authCode", account.getServerAuthCode());
                data.putExtra("idToken", account.getIdToken());
                data.putExtra("userId", account.getId());
                finish(activity, RESULT_SUCCESS, data);
            } else if (result != null && result.getStatus().getStatusCode() == GoogleSignInApi.SIGN_IN_CANCELLED) {
                LogHelper.i(TAG, "signIn cancelled");
                finish(activity, Activity.RESULT_CANCELED, null);
            } else {
                LogHelper.w(TAG, "signIn failed status=" + (result == null ? null : result.getStatus()));
                finish(activity, RESULT_FAILURE, null);
            }
        });
    }

    public void signOut(Activity activity) {
        Auth.GoogleSignInApi.signOut(apiClient).setResultCallback((Status status) -> {
            if (status != null && status.isSuccess()) {
                Intent data = new Intent();
                // The status code is sent as text; for example, the success status code 0 becomes
                // "0".
                data.putExtra("code", String.valueOf(status.getStatusCode()));
                data.putExtra("msg", "sign out");
                finish(activity, RESULT_SUCCESS, data);
            } else {
                finish(activity, RESULT_FAILURE, null);
            }
        });
    }

    /**
     * A failure Google Play services can resolve (update, sign-in...) is resolved and the client
     * connects again; any other failure, or a suspended connection (result null), ends the flow.
     */
    public void onConnectionFailed(Activity activity, int errorCode, ConnectionResult result) {
        LogHelper.w(TAG, "onConnectionFailed errorCode=" + errorCode);
        // After a resolution starts, the activity stays open and waits for onActivityResult. If
        // starting the resolution throws, the flow falls through to the failure below.
        if (result != null && result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, REQUEST_RESOLVE_CONNECTION);
                return;
            } catch (IntentSender.SendIntentException e) {
                LogHelper.e(TAG, "resolution failed:" + e.getMessage());
            }
        }
        Intent data = new Intent();
        String message = result == null ? null : result.getErrorMessage();
        // When Google gives no message, the code is named instead. For example, errorCode 7 gives
        // "Google Play services connection failed, code=7".
        data.putExtra("msg", message == null ? "Google Play services connection failed, code=" + errorCode : message);
        finish(activity, RESULT_SERVICE_FAILURE, data);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Other request codes return without effect, so the activity can pass every result here.
        if (requestCode != REQUEST_RESOLVE_CONNECTION) {
            return;
        }
        // A resolved failure reconnects, and the connection callbacks fire again. A refusal, or a
        // client already destroyed, ends the flow.
        if (resultCode == Activity.RESULT_OK && apiClient != null) {
            apiClient.connect();
        } else {
            Intent failure = new Intent();
            failure.putExtra("msg", "Google Play services connection was not resolved");
            finish(activity, RESULT_SERVICE_FAILURE, failure);
        }
    }

    private void finish(Activity activity, int resultCode, Intent data) {
        // Without data the caller's result intent is null rather than an empty intent.
        if (data == null) {
            activity.setResult(resultCode);
        } else {
            activity.setResult(resultCode, data);
        }
        activity.finish();
    }
}

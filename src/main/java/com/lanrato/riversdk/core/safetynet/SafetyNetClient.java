package com.lanrato.riversdk.core.safetynet;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lanrato.riversdk.common.log.LogHelper;

import java.security.SecureRandom;

/**
 * Requests a SafetyNet attestation of the device from Google Play services. The answer is the
 * signed JWS token whose payload holds ctsProfileMatch and basicIntegrity.
 */
public class SafetyNetClient {

    public static final String TAG = "SafetyNetClient";

    /**
     * Result of one attestation request.
     */
    public interface Callback {
        void onSuccess(String result);

        void onFailure(int code, String msg);
    }

    /**
     * Attestation needs an available, up-to-date Google Play services.
     */
    public static boolean isAvailable(Activity activity) {
        if (activity == null) {
            return false;
        }
        try {
            // Any status other than SUCCESS counts as unavailable, as does an exception from the
            // check.
            return GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
        } catch (Exception e) {
            LogHelper.w(TAG, "isAvailable failed: " + e);
            return false;
        }
    }

    /**
     * Sends a fresh random nonce with the API key; failures report the Play services status code,
     * or -1 when the error carries none.
     */
    public static void requestAttestation(Activity activity, String apiKey, final Callback callback) {
        // A fresh random nonce is made for each request, so every token comes from its own
        // request.
        byte[] nonce = new byte[24];
        new SecureRandom().nextBytes(nonce);
        // The callback must not be null. It is called exactly once, on the main thread, because
        // the Tasks listener is added without an executor.
        SafetyNet.getClient(activity).attest(nonce, apiKey)
                .addOnCompleteListener(new OnCompleteListener<SafetyNetApi.AttestationResponse>() {
                    @Override
                    public void onComplete(Task<SafetyNetApi.AttestationResponse> task) {
                        // A successful task with a null result falls through with no exception and
                        // reports -1 and "no attestation result".
                        if (task.isSuccessful() && task.getResult() != null) {
                            callback.onSuccess(task.getResult().getJwsResult());
                            return;
                        }
                        Exception e = task.getException();
                        int code = e instanceof ApiException ? ((ApiException) e).getStatusCode() : -1;
                        // String.valueOf turns a null exception message into the text "null".
                        callback.onFailure(code, e == null ? "no attestation result" : String.valueOf(e.getMessage()));
                    }
                });
    }
}

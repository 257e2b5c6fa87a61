// Stand-in for Google Play services SafetyNet (play-services-safetynet): the attestation answer.
// Attestation always fails here, so no answer is ever made and it holds no result.
package com.google.android.gms.safetynet;

public interface SafetyNetApi {

    class AttestationResponse {

        public String getJwsResult() {
            return null;
        }
    }
}

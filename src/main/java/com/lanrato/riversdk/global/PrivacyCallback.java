/*
 * Callback reporting whether the user accepted or refused the privacy terms.
 */
package com.lanrato.riversdk.global;

public interface PrivacyCallback {
    void onAcceptPrivacy();
    void onRefusePrivacy();

}

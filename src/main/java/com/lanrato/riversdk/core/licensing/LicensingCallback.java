package com.lanrato.riversdk.core.licensing;

/**
 * Result of a Google Play licence check. Reasons are the licence policy's codes (0x0100 licensed,
 * 0x0231 not licensed, 0x0123 = 291 retry); errorCode is the checker's application error.
 */
public interface LicensingCallback {

    void allow(int reason);

    void dontAllow(int reason);

    /**
     * The check could not be made, so there is no licensed or not-licensed decision.
     */
    void applicationError(int errorCode);
}

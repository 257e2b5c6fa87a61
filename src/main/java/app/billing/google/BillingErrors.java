package app.billing.google;

import com.android.billingclient.api.BillingClient;

/**
 * Billing errors the manager reports without a response from Play.
 */
public final class BillingErrors {

    /** A purchase or consume that cannot be carried out or checked. */
    public static final BillingError DEFAULT_ERROR = BillingError.from(BillingClient.BillingResponseCode.ERROR);

    /**
     * Holds constants only; never instantiated.
     */
    private BillingErrors() {
    }
}

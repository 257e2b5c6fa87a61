/*
 * Holds one billing failure as an immutable value: from() pairs a response code with a message
 * built from describe(), and describe() maps each Play Billing response code it knows, plus
 * INTERNAL_ERROR, to a fixed sentence, falling back to a generic text. The three fields are set
 * once in the constructor and only read through getters.
 */
package app.billing.google;

import com.android.billingclient.api.BillingClient;

/**
 * A failed billing call: the Play Billing response code, a message "[code]:description" that the
 * purchase error handling can read the code back from, and optional data.
 */
public class BillingError {
    /** The manager's own code for an internal failure. */
    static final int INTERNAL_ERROR = -101;

    private final int code;
    private final String message;
    /**
     * Extra payload; may be null, and from() always leaves it null.
     */
    private final Object data;

    public BillingError(int code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /**
     * The error of a Play Billing response code.
     */
    public static BillingError from(int responseCode) {
        // Worked example: from(INTERNAL_ERROR) gives code -101, message "[-101]:An internal error
        // occurred." and no data.
        return new BillingError(responseCode, "[" + responseCode + "]:" + describe(responseCode), null);
    }

    /**
     * What a Play Billing response code means.
     */
    public static String describe(int responseCode) {
        // The library's response codes are int constants, so they serve as case labels;
        // INTERNAL_ERROR must differ from all of them, since a duplicate label would not compile.
        switch (responseCode) {
            case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
                return "The request has reached the maximum timeout before Google Play responds.";
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                return "Requested feature is not supported by Play Store on the current device.";
            case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
                return "Play Store service is not connected now.";
            // OK gets a text too, so describe can be called on any response code, not only on
            // failures.
            case BillingClient.BillingResponseCode.OK:
                return "Success.";
            case BillingClient.BillingResponseCode.USER_CANCELED:
                return "User pressed back or canceled a dialog.";
            case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                return "Network connection is down.";
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                return "Billing API version is not supported for the type requested.";
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                return "Requested product is not available for purchase.";
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                return "Invalid arguments provided to the API.";
            case BillingClient.BillingResponseCode.ERROR:
                return "Fatal error during the API action.";
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                return "Failure to purchase since item is already owned.";
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                return "Failure to consume since item is not owned.";
            case INTERNAL_ERROR:
                return "An internal error occurred.";
            default:
                // E.g. describe(12345) returns "Unknown billing response code 12345."
                return "Unknown billing response code " + responseCode + ".";
        }
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        // Leaves out data, which may be any object or null.
        return "BillingError{code=" + code + ", message='" + message + "'}";
    }
}

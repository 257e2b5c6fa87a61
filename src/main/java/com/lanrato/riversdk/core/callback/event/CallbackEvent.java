package com.lanrato.riversdk.core.callback.event;

import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import java.util.Map;

/**
 * A purchase result on its way to the game. The handler stages (message rewriting, status code
 * unification, failure tracking) read and rewrite its CallbackParams in turn.
 */
public class CallbackEvent {

    /**
     * Mark a stage may set on the event as a whole (PurchaseCallbackDispatcher sets 10000 for a
     * success).
     */
    public int code;

    private final CallbackParams callbackParams;

    public CallbackEvent(CallbackParams callbackParams) {
        this.callbackParams = callbackParams;
    }

    public CallbackParams getCallbackParams() {
        return callbackParams;
    }

    /**
     * Status code and result map of a purchase result, with the store it came from and the
     * purchase it belongs to.
     */
    public static class CallbackParams {
        /**
         * Every field stays null or 0 until a stage sets it, so getParams may return null.
         */
        private String platform;
        private PurchaseInfo purchaseInfo;
        private int statusCode;
        private Map<String, String> params;

        /**
         * Store name as configured under "RiverSDK.Store", e.g. "oneStore".
         */
        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public PurchaseInfo getPurchaseInfo() {
            return purchaseInfo;
        }

        public void setPurchaseInfo(PurchaseInfo purchaseInfo) {
            this.purchaseInfo = purchaseInfo;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        /**
         * Result values for the game: "msg", and "errorCode"/"errorMsg" once a stage set them.
         */
        public Map<String, String> getParams() {
            return params;
        }

        /**
         * Keeps the given map itself, not a copy. A stage that rewrites it changes the caller's
         * map as well.
         */
        public void setParams(Map<String, String> params) {
            this.params = params;
        }
    }
}

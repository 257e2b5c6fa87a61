/*
 * Stand-in for the Play Billing Library's BillingClient (Google Play is a service and is not
 * rebuilt): a Play Store kept in memory. It connects at once and serves the sample products of
 * SAMPLE_PRODUCTS and those put in with addSkuDetails. Every purchase flow ends unpaid (USER_CANCELED) unless a test's own call,
 * payNextPurchase, says the next one is paid: that purchase is built from the flow's parameters
 * and signed by the test's signer. Purchases it holds (paid flows and addOwnedPurchase) are listed
 * by queryPurchases and can be acknowledged and consumed. Answers come on the main thread, as
 * Play's do; reset posts again those still owed, which an earlier test's end dropped from the main
 * looper (a client left waiting for them would keep the SDK's purchase queue busy).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one store in memory for every client: products, held purchases, the next payment and owed
 * answers are static, so each BillingClient instance sees and changes the same state under the
 * class lock. Each answer is added to OWED before it is posted, and the posted runnable removes it
 * under the lock and runs it only if it was still there, so an answer that reset posts a second
 * time still runs at most once. isFeatureSupported, queryPurchases, querySkuDetailsAsync and
 * launchBillingFlow answer SERVICE_DISCONNECTED before startConnection or after endConnection.
 */
public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;

        private BillingResponseCode() {
        }
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";

        private SkuType() {
        }
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";

        private FeatureType() {
        }
    }

    /**
     * Signs a paid purchase's JSON as Play would (Base64 SHA1withRSA signature); a test gives one
     * to payNextPurchase with the key it holds.
     */
    public interface PaymentSigner {
        String sign(String purchaseJson);
    }

    /** The products on sale from the start (and again after reset): id, price in micros, title. */
    public static final String[][] SAMPLE_PRODUCTS = {
            {"com.xm5.gem60", "990000", "60 Gems"},
            {"com.xm5.gem300", "4990000", "300 Gems"},
            {"com.xm5.gem980", "14990000", "980 Gems"},
    };

    private static final Map<String, SkuDetails> PRODUCTS = new LinkedHashMap<>();
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static PaymentSigner nextPayment;
    private static BillingFlowParams lastFlow;
    private static final List<Runnable> OWED = new ArrayList<>();

    static {
        addSampleProducts();
    }

    private static void addSampleProducts() {
        for (String[] product : SAMPLE_PRODUCTS) {
            long micros = Long.parseLong(product[1]);
            try {
                addSkuDetails(new SkuDetails(new JSONObject().put("productId", product[0]).put("type", SkuType.INAPP)
                        .put("price", String.format(java.util.Locale.US, "$%.2f", micros / 1e6))
                        .put("price_amount_micros", micros).put("price_currency_code", "USD")
                        .put("title", product[2]).put("description", product[2]).toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Puts a product on sale.
     */
    public static synchronized void addSkuDetails(SkuDetails skuDetails) {
        PRODUCTS.put(skuDetails.getSku(), skuDetails);
    }

    /**
     * Test hook: the next purchase flow is paid, and its purchase is signed by signer.
     */
    public static synchronized void payNextPurchase(PaymentSigner signer) {
        nextPayment = signer;
    }

    /**
     * Test hook: the parameters of the latest purchase flow launched, or null.
     */
    public static synchronized BillingFlowParams lastFlowParams() {
        return lastFlow;
    }

    /**
     * Test hook: a purchase paid earlier that the app has not consumed yet.
     */
    public static synchronized void addOwnedPurchase(Purchase purchase) {
        OWNED.add(purchase);
    }

    /**
     * Test hook: back to the sample products, with no purchase held or set to be paid.
     */
    public static synchronized void reset() {
        PRODUCTS.clear();
        OWNED.clear();
        nextPayment = null;
        lastFlow = null;
        addSampleProducts();
        for (Runnable owed : OWED) {
            deliver(owed);
        }
    }

    /** Posts an answer to the main thread, owed until it has run. */
    private static synchronized void answer(Runnable answer) {
        OWED.add(answer);
        deliver(answer);
    }

    private static void deliver(final Runnable answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean owed;
                synchronized (BillingClient.class) {
                    owed = OWED.remove(answer);
                }
                if (owed) {
                    answer.run();
                }
            }
        });
    }

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // The client is ready at once and always answers OK with no service to bind, unlike Play's
        // client, which connects asynchronously and can report a failure or a later disconnection.
        ready = true;
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
        }
        return FeatureType.SUBSCRIPTIONS.equals(feature) ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Feature " + feature + " is not supported.");
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        if (!ready) {
            return new Purchase.PurchasesResult(result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready."), null);
        }
        List<Purchase> list = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Purchase purchase : OWNED) {
                if (typeOf(purchase.getSku()).equals(skuType)) {
                    list.add(purchase);
                }
            }
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), list);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final BillingResult billingResult;
        final List<SkuDetails> list = new ArrayList<>();
        if (!ready) {
            billingResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
        } else {
            billingResult = result(BillingResponseCode.OK, "");
            synchronized (BillingClient.class) {
                for (String sku : params.getSkusList()) {
                    SkuDetails details = PRODUCTS.get(sku);
                    if (details != null && details.getType().equals(params.getSkuType())) {
                        list.add(details);
                    }
                }
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(billingResult, list);
            }
        });
    }

    /**
     * Starts the purchase flow; its outcome goes to the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult launch;
        BillingResult outcome;
        List<Purchase> paid = null;
        // The activity is ignored and no purchase screen is shown, unlike Play's client, which
        // opens its own purchase screen over that activity.
        SkuDetails skuDetails = params.getSkuDetails();
        synchronized (BillingClient.class) {
            lastFlow = params;
            if (!ready) {
                launch = result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not ready.");
                outcome = launch;
            } else if (skuDetails == null || !PRODUCTS.containsKey(skuDetails.getSku())) {
                launch = result(BillingResponseCode.ITEM_UNAVAILABLE, "The item is not available for purchase.");
                outcome = launch;
            } else if (SkuType.INAPP.equals(typeOf(skuDetails.getSku())) && owns(skuDetails.getSku())) {
                launch = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
                outcome = launch;
            } else if (nextPayment == null) {
                launch = result(BillingResponseCode.OK, "");
                outcome = result(BillingResponseCode.USER_CANCELED, "User canceled the purchase.");
            } else {
                launch = result(BillingResponseCode.OK, "");
                try {
                    Purchase purchase = pay(skuDetails, params, nextPayment);
                    OWNED.add(purchase);
                    paid = Collections.singletonList(purchase);
                    outcome = result(BillingResponseCode.OK, "");
                } catch (JSONException e) {
                    outcome = result(BillingResponseCode.ERROR, e.toString());
                }
                nextPayment = null;
            }
        }
        final BillingResult finalOutcome = outcome;
        final List<Purchase> purchases = paid;
        answer(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(finalOutcome, purchases);
            }
        });
        return launch;
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        // Neither readiness nor the purchase is checked or changed here: a client that is not
        // ready still answers, and the held purchase keeps acknowledged false in its JSON, unlike
        // Play, which answers SERVICE_DISCONNECTED when not ready and records the acknowledgement.
        final BillingResult billingResult = find(params.getPurchaseToken()) != null
                ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(billingResult);
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        final BillingResult billingResult;
        synchronized (BillingClient.class) {
            // This stub does not check readiness here, unlike Play's client, which answers
            // SERVICE_DISCONNECTED when not ready.
            Purchase purchase = find(params.getPurchaseToken());
            if (purchase != null) {
                OWNED.remove(purchase);
                billingResult = result(BillingResponseCode.OK, "");
            } else {
                billingResult = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
            }
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(billingResult, params.getPurchaseToken());
            }
        });
    }

    private Purchase pay(SkuDetails skuDetails, BillingFlowParams params, PaymentSigner signer) throws JSONException {
        String token = UUID.randomUUID().toString().replace("-", "");
        JSONObject json = new JSONObject();
        json.put("orderId", "GPA." + token.substring(0, 4) + "-" + token.substring(4, 8) + "-" + token.substring(8, 12)
                + "-" + token.substring(12, 17));
        json.put("packageName", context.getPackageName());
        json.put("productId", skuDetails.getSku());
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", 0);
        json.put("purchaseToken", token);
        json.put("acknowledged", false);
        if (params.getObfuscatedAccountId() != null) {
            json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
        }
        if (params.getObfuscatedProfileId() != null) {
            json.put("obfuscatedProfileId", params.getObfuscatedProfileId());
        }
        String originalJson = json.toString();
        return new Purchase(originalJson, signer.sign(originalJson));
    }

    private static synchronized Purchase find(String token) {
        for (Purchase purchase : OWNED) {
            if (purchase.getPurchaseToken().equals(token)) {
                return purchase;
            }
        }
        return null;
    }

    private static boolean owns(String sku) {
        for (Purchase purchase : OWNED) {
            if (purchase.getSku().equals(sku)) {
                return true;
            }
        }
        return false;
    }

    private static String typeOf(String sku) {
        SkuDetails details = PRODUCTS.get(sku);
        return details == null || details.getType().isEmpty() ? SkuType.INAPP : details.getType();
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * Pending purchases are always allowed by this store.
         */
        public Builder enablePendingPurchases() {
            // Play's builder throws at build() when this was never called; this one builds either
            // way.
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("BillingClient needs a PurchasesUpdatedListener");
            }
            return new BillingClient(context, listener);
        }
    }
}

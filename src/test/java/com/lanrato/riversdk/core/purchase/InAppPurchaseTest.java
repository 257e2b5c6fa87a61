package com.lanrato.riversdk.core.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.host.StoreEndpoints;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The game's Pay and SDKRequestGoogleSkuDetail, as Unity calls them, against the server stand-in
 * and the billing stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseTest {
    private PurchaseHost host;
    private StoreEndpoints store;

    @Before
    public void setUp() throws Exception {
        // Creating the host starts the server and the game; store is that server's order record.
        host = new PurchaseHost();
        store = host.server.store;
    }

    @Test
    public void unpaidPurchaseReachesTheFlowWithTheServersOrderAndFails() throws Exception {
        // Without payNextPurchase the flow is not paid, so it ends in the cancel reported below.
        host.pay("com.xm5.gem60", "cp-unpaid");

        BillingFlowParams flow = BillingClient.lastFlowParams();
        assertEquals("com.xm5.gem60", flow.getSkuDetails().getSku());
        StoreEndpoints.Order order = store.orders.get(flow.getObfuscatedProfileId());
        assertEquals("cp-unpaid", order.params.get("cpOrderId"));
        // The account id is the user id that PurchaseHost logs in.
        assertEquals("1000001", flow.getObfuscatedAccountId());
        assertFalse(order.isDelivered());
        List<JSONObject> messages = PurchaseHost.unity();
        assertEquals(1, messages.size());
        JSONObject error = messages.get(0);
        assertEquals("OnSDKPayError", error.getString("func"));
        assertEquals("20030", error.getString("code"));
        // Status -1 is what the game gets for a canceled purchase, unlike the 0 of other failures.
        assertEquals(-1, error.getInt("statusCode"));
        assertEquals("[20030][1]The purchase was canceled.", error.getString("msg"));
    }

    @Test
    public void paidPurchaseIsDeliveredOnceConsumedAndReported() throws Exception {
        // Must come before pay, because it sets only the next flow to succeed.
        PurchaseHost.payNextPurchase();
        host.pay("com.xm5.gem300", "cp-paid");

        StoreEndpoints.Order order = store.orders.get(BillingClient.lastFlowParams().getObfuscatedProfileId());
        assertTrue(order.isDelivered());
        // Exactly one delivery, so a repeated delivery of the same purchase would fail here.
        assertEquals(1, order.deliveries.get());
        assertEquals("com.xm5.gem300", new JSONObject(order.deliveredPurchase).getString("productId"));
        // Nothing is left owned in the billing client, so the purchase was consumed.
        assertTrue(owned().isEmpty());
        List<JSONObject> messages = PurchaseHost.unity();
        assertEquals(1, messages.size());
        assertEquals("OnSDKPay", messages.get(0).getString("func"));
        assertEquals("com.xm5.gem300", messages.get(0).getString("productId"));
    }

    @Test
    public void asyncModePurchaseIsDeliveredOnceThroughCallbackAsync() throws Exception {
        String mode = SdkInformation.getInstance().getConfigDataMap().getStringData("PURCHASE_MODE");
        // Switches purchases to mode "2" for this test only. The finally block restores the saved
        // value, even if pay throws, so other tests see the original configuration.
        SdkInformation.getInstance().getConfigDataMap().putStringData("PURCHASE_MODE", "2");
        try {
            PurchaseHost.payNextPurchase();
            host.pay("com.xm5.gem300", "cp-async");
        } finally {
            SdkInformation.getInstance().getConfigDataMap().putStringData("PURCHASE_MODE", mode);
        }

        // Async orders are kept apart from store.orders and are looked up by the same profile id.
        StoreEndpoints.Order order = store.asyncOrder(BillingClient.lastFlowParams().getObfuscatedProfileId());
        assertEquals(1, order.deliveries.get());
        // The purchase data posted to callbackAsync is exactly what the server delivered.
        assertEquals(order.deliveredPurchase, host.server.last("geventsapi", "/google_play/callbackAsync").param("purchaseData"));
        List<JSONObject> messages = PurchaseHost.unity();
        assertEquals(1, messages.size());
        assertEquals("OnSDKPay", messages.get(0).getString("func"));
        assertEquals("com.xm5.gem300", messages.get(0).getString("productId"));
    }

    @Test
    public void productDetailsComeBackForTheProductsAsked() throws Exception {
        // Three ids are asked for, one of them unknown, so only the two known products come back.
        host.call("SDKRequestGoogleSkuDetail", "{\"products\":[\"com.xm5.gem60\",\"com.xm5.gem980\",\"com.xm5.unknown\"]}");

        List<JSONObject> messages = PurchaseHost.unity();
        assertEquals(1, messages.size());
        assertEquals("RequestGoogleSkuDetail", messages.get(0).getString("func"));
        JSONArray products = new JSONArray(messages.get(0).getString("PurchaseList"));
        assertEquals(2, products.length());
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            // Prices are in micros: 0.99 USD is 990000 and 14.99 USD is 14990000.
            assertEquals(product.getString("productId").equals("com.xm5.gem60") ? "990000" : "14990000", product.getString("priceMicros"));
            assertEquals("USD", product.getString("currencyCode"));
        }
    }

    private static List<com.android.billingclient.api.Purchase> owned() {
        // A separate client with no context and an empty listener, used only to query what the
        // store still holds.
        BillingClient client = BillingClient.newBuilder(null).setListener((result, purchases) -> { }).build();
        client.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // The listener methods are empty and the query runs right after startConnection.
        return client.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }
}

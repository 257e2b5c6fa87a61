/*
 * Each test starts the game with a pre-registration reward owned in the billing client, either
 * before init or added afterwards, then sends the game's role report. It checks that the server
 * delivers the reward once and that PurchaseDao records it. In the first test it also checks that
 * a second role report sends no google_play request.
 */
package com.lanrato.riversdk.core.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.host.StandInServer;
import com.lanrato.riversdk.host.StoreEndpoints;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The pre-registration reward that the game's role report claims: Play grants the reward product
 * as a purchase with no order, and the SDK delivers it once through the server.
 */
@RunWith(RobolectricTestRunner.class)
public class PreRegisterRewardTest {
    /**
     * The role JSON passed to SDKReportServerCode in both tests.
     */
    private static final String ROLE = "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\"}";

    /** The reward purchase as Play grants it, signed with Play's key. */
    private static Purchase reward(String token) throws Exception {
        // The token sets both the purchaseToken and the order id, so deliveries can find the
        // purchase by its token. It is signed the same way as paid flows in PurchaseHost.
        String json = new JSONObject().put("orderId", "GPA." + token).put("packageName", "com.xm5.myapplication")
                .put("productId", StoreEndpoints.PRE_REGISTER_PRODUCT).put("purchaseTime", System.currentTimeMillis())
                .put("purchaseState", 0).put("purchaseToken", token).toString();
        return new Purchase(json, PurchaseHost.sign(json));
    }

    /** The server's deliveries of the purchase with that token. */
    private static long deliveries(StandInServer server, String token) {
        // Sums deliveries over every order whose delivered purchase contains the token; this is 0
        // when none does.
        return server.store.orders.values().stream()
                .filter(o -> o.deliveredPurchase != null && o.deliveredPurchase.contains(token))
                .mapToInt(o -> o.deliveries.get()).sum();
    }

    @Test
    public void rewardFoundAtInitIsDeliveredOnceAndRecordedSoTheNextRoleReportClaimsNothing() throws Exception {
        // The reward is owned before the game starts, so the init finds it.
        PurchaseHost host = new PurchaseHost(reward("pre-token-init"));

        host.call("SDKReportServerCode", ROLE);
        assertEquals(1, deliveries(host.server, "pre-token-init"));
        assertTrue(new PurchaseDao().hasPreRegisterReward(host.activity));

        // The number of requests so far, so that only requests made by the second report are
        // counted below.
        int requests = host.server.received().size();
        host.call("SDKReportServerCode", ROLE);
        // Counts only the google_play requests after that point; none means the recorded reward
        // was not claimed again.
        assertEquals(0, host.server.received().subList(requests, host.server.received().size()).stream()
                .filter(r -> r.path.startsWith("/google_play/")).count());
    }

    @Test
    public void rewardGrantedAfterInitIsFoundByTheRoleReportsStoreQuery() throws Exception {
        PurchaseHost host = new PurchaseHost();
        // Added after init, so only the role report's store query can find it.
        BillingClient.addOwnedPurchase(reward("pre-token-late"));

        host.call("SDKReportServerCode", ROLE);
        assertEquals(1, deliveries(host.server, "pre-token-late"));
        assertTrue(new PurchaseDao().hasPreRegisterReward(host.activity));
    }
}

package com.lanrato.riversdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.android.billingclient.api.BillingClient;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.purchase.PurchaseHost;
import com.lanrato.riversdk.host.StoreEndpoints;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A paid purchase whose delivery failed is found at the next start and delivered when the player
 * enters a server (ResupplyManager).
 */
@RunWith(RobolectricTestRunner.class)
public class ResupplyTest {

    @Test
    public void undeliveredPaidOrderIsResuppliedAtTheNextStart() throws Exception {
        PurchaseHost host = new PurchaseHost();
        StoreEndpoints store = host.server.store;
        // With delivery down, payment succeeds but the order stays paid and undelivered, which is
        // the state the resupply exists for.
        store.deliveryDown = true;
        PurchaseHost.payNextPurchase();
        host.pay("com.xm5.gem60", "cp-resupply");
        StoreEndpoints.Order order = store.orders.get(BillingClient.lastFlowParams().getObfuscatedProfileId());
        assertFalse(order.isDelivered());
        // The game closes with the purchase screen's resupply offer unanswered.
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        // Dismissing the offer leaves it unanswered. The check below needs a new dialog from the
        // next start, not this one.
        offer.dismiss();
        // Delivery must work again before the restart, or the resupply would fail too.
        store.deliveryDown = false;

        host.start();
        // Entering a server is what brings up the resupply.
        host.call("SDKReportServerCode", "{\"serverId\":\"s1\",\"roleId\":\"r1\",\"roleName\":\"Hero\",\"roleLevel\":\"10\"}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(offer, dialog);
        assertEquals(ResourceUtils.getString(host.activity, "r1_sdk_ingame_resupply_tips"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PurchaseHost.settle();

        assertTrue(order.isDelivered());
        // The order is delivered exactly once, not once per offer.
        assertEquals(1, order.deliveries.get());
    }
}

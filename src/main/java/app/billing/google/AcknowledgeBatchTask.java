/*
 * Acknowledges one purchase belonging to a batch started by BillingManager.acknowledgePurchases.
 * Each task holds references to the collections shared by every task of that batch, plus a flag
 * marking the list's final purchase. BillingManager runs the task once the billing connection is
 * ready, and AcknowledgeBatchListener routes the asynchronous result back to
 * onAcknowledgeBatchFinished.
 */
package app.billing.google;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;

import java.util.List;
import java.util.Map;

/**
 * 批量确认商品
 */
class AcknowledgeBatchTask extends BillingManager.BillingTask {
    final Purchase purchase;
    /**
     * The same map, list and result instances are handed to every task of one batch, so outcomes
     * accumulate across tasks.
     */
    final Map failMap;
    final List succList;
    final Map ackResult;
    /**
     * True only for the task built from the list's final index; its result triggers the batch
     * callback.
     */
    final boolean lastone;
    final PurchaseCallback<Map<String, Object>> listener;
    final BillingManager billingManager;

    AcknowledgeBatchTask(BillingManager billingManager, String tag, final Purchase purchase, final Map failMap, final List succList,
                         final Map ackResult, final boolean lastone, final PurchaseCallback<Map<String, Object>> listener) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.failMap = failMap;
        this.succList = succList;
        this.ackResult = ackResult;
        this.lastone = lastone;
        this.listener = listener;
    }

    @Override
    public void run() {
        // With no client, the failure goes to purchaseListener with code 10008, not to this
        // batch's listener, and no retry is attempted.
        if (null == billingManager.billingClient) {
            LogHelper.e("BillingManagerV3", "acknowledgeAsync billingClient is null!");
            billingManager.purchaseListener.onFailure(10008, billingManager.getResourceString("r1_gp_acknowledge_exception"));
            return;
        }

        // acknowledge
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        billingManager.billingClient.acknowledgePurchase(builder.build(), new AcknowledgeBatchListener(this, this));
    }
}

/*
 * Consumes one purchase by its purchase token when BillingManager runs it after the connection is
 * ready; the result arrives asynchronously through ConsumeSingleListener.
 */
package app.billing.google;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;

/**
 * 消耗单个商品
 */
class ConsumeSingleTask extends BillingManager.BillingTask {
    final Purchase purchase;
    final PurchaseCallback<Purchase> listener;
    final BillingManager billingManager;

    ConsumeSingleTask(BillingManager billingManager, String tag, final Purchase purchase, final PurchaseCallback<Purchase> listener) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A missing client is reported through purchaseListener with code 10006, not through this
        // task's listener, so the consume caller's callback is not invoked here.
        if (null == billingManager.billingClient) {
            LogHelper.e("BillingManagerV3", "consumeAsync billingClient is null!");
            billingManager.purchaseListener.onFailure(10006, billingManager.getResourceString("r1_gp_consume_exception"));
            return;
        }

        // consume
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        billingManager.billingClient.consumeAsync(builder.build(), new ConsumeSingleListener(this, this));
    }
}

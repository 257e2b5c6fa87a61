/*
 * Acknowledges one purchase by its purchase token when BillingManager runs it after the connection
 * is ready; the result arrives asynchronously through AcknowledgeSingleListener.
 */
package app.billing.google;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;

/**
 * 确认单个商品
 */
class AcknowledgeSingleTask extends BillingManager.BillingTask {
    final Purchase purchase;
    final PurchaseCallback<Purchase> listener;
    final BillingManager billingManager;

    AcknowledgeSingleTask(BillingManager billingManager, String tag, final Purchase purchase, final PurchaseCallback<Purchase> listener) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.listener = listener;
    }

    @Override
    public void run() {
        // A missing client is reported through purchaseListener with code 10008 rather than
        // through this task's listener, so the acknowledge caller's callback is not invoked on
        // this path.
        if (null == billingManager.billingClient) {
            LogHelper.e("BillingManagerV3", "acknowledgeAsync billingClient is null!");
            billingManager.purchaseListener.onFailure(10008, billingManager.getResourceString("r1_gp_acknowledge_exception"));
            return;
        }

        // acknowledge
        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        billingManager.billingClient.acknowledgePurchase(builder.build(), new AcknowledgeSingleListener(this, this));
    }
}

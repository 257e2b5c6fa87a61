/*
 * Consumes one purchase belonging to a batch started by BillingManager.consumePurchases. Every
 * task of a batch shares the same fail map, success list and result holder, and only the task for
 * the list's final purchase has lastone set. BillingManager runs the task once connected, and
 * ConsumeBatchListener routes the asynchronous result to onConsumeBatchFinished.
 */
package app.billing.google;

import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;

import java.util.List;
import java.util.Map;

/**
 * 消耗商品BachTask
 */
class ConsumeBatchTask extends BillingManager.BillingTask {
    final Purchase purchase;
    /**
     * The same instances are shared by all tasks of one batch, so results accumulate across tasks.
     */
    final Map failMap;
    final List succList;
    final Map consumeResult;
    /**
     * True only for the final purchase; its callback reports the whole batch.
     */
    final boolean lastone;
    final PurchaseCallback<Map<String, Object>> listener;
    final BillingManager billingManager;

    ConsumeBatchTask(BillingManager billingManager, String tag, Purchase purchase,
                     Map failMap, List succList, Map consumeResult, boolean lastone, PurchaseCallback<Map<String, Object>> listener) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.purchase = purchase;
        this.failMap = failMap;
        this.succList = succList;
        this.consumeResult = consumeResult;
        this.lastone = lastone;
        this.listener = listener;
    }

    @Override
    public void run() {
        // With no client, failure code 10006 goes to purchaseListener rather than to this batch's
        // listener, and no retry is attempted.
        if (null == billingManager.billingClient) {
            LogHelper.e("BillingManagerV3", "consumeAsync billingClient is null!");
            billingManager.purchaseListener.onFailure(10006, billingManager.getResourceString("r1_gp_consume_exception"));
            return;
        }

        // consume
        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(purchase.getPurchaseToken());
        billingManager.billingClient.consumeAsync(builder.build(), new ConsumeBatchListener(this, this));
    }
}

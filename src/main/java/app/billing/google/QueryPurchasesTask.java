/*
 * Fetches the purchases of one item type from the client synchronously, logs how long the call
 * took and hands the result to BillingManager.onQueryPurchasesFinished, which applies retries and
 * normalizes empty lists.
 */
package app.billing.google;

import com.android.billingclient.api.Purchase;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;

/**
 * 查询已经支付过的订单
 */
class QueryPurchasesTask extends BillingManager.BillingTask {
    private final PurchaseCallback listener;
    private final String itemType;
    private final BillingManager billingManager;

    QueryPurchasesTask(BillingManager billingManager, String tag, PurchaseCallback listener, String itemType) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.listener = listener;
        this.itemType = itemType;
    }

    @Override
    public void run() {
        if (null == billingManager.billingClient) {
            LogHelper.e("BillingManagerV3", "queryPurchases billingClient is null!");
            listener.onFailure(10004, billingManager.getResourceString("r1_gp_query_exception"));
            return;
        }
        // 查询购买记录
        long now = System.currentTimeMillis();
        // Blocking call whose result is passed on as is; this task is given to
        // onQueryPurchasesFinished so a retry re-runs the same query.
        Purchase.PurchasesResult result = billingManager.billingClient.queryPurchases(itemType);
        LogHelper.i("BillingManagerV3", "Querying purchases elapsed time: " + (System.currentTimeMillis() - now) + "ms");

        // 回调查询支付信息
        billingManager.onQueryPurchasesFinished(billingManager.context, this, result, listener);
    }
}

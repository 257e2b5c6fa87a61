/*
 * Runs a product details query for a given item type through
 * BillingManager.executeSkuDetailsQuery, with retry enabled.
 */
package app.billing.google;

import java.util.List;

import com.lanrato.riversdk.core.purchase.PurchaseCallback;

/**
 * 按类型查询商品详情（失败可重试）
 */
class SubsSkuQueryTask extends BillingManager.BillingTask {
    private final List skuList;
    private final String itemType;
    private final PurchaseCallback listener;
    private final BillingManager billingManager;

    SubsSkuQueryTask(BillingManager billingManager, String tag, List skuList, String itemType, PurchaseCallback listener) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.skuList = skuList;
        this.itemType = itemType;
        this.listener = listener;
    }

    @Override
    public void run() {
        // Passes retry=true, so a missing client is routed through INTERNAL_ERROR_RESULT and gets
        // one retry before failing.
        billingManager.executeSkuDetailsQuery(this, true, skuList, itemType, listener);
    }
}

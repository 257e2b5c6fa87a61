/*
 * Runs a product details query for a list of ids and an item type through
 * BillingManager.executeSkuDetailsQuery.
 */
package app.billing.google;

import java.util.List;

import com.lanrato.riversdk.core.purchase.PurchaseCallback;

/**
 * 查询商品详情
 */
class InappSkuQueryTask extends BillingManager.BillingTask {
    private final List skuList;
    private final String itemType;
    private final PurchaseCallback listener;
    private final BillingManager billingManager;

    InappSkuQueryTask(BillingManager billingManager, String tag, List skuList, String itemType, PurchaseCallback listener) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.skuList = skuList;
        this.itemType = itemType;
        this.listener = listener;
    }

    /**
     * Passes retry=false, so a missing client fails at once with 10004; Play results still go
     * through retryIfNeeded.
     */
    @Override
    public void run() {
        // 根据查询类型，生成线程
        billingManager.executeSkuDetailsQuery(this, false, skuList, itemType, listener);
    }
}

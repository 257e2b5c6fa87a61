/*
 * Passes a purchase given at construction straight down the chain, and otherwise runs the normal
 * store purchase query.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.action.chain.RealActionChain;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * 有预置订单时直接返回该订单,否则调用QueryPurchasesAction查询方法
 */
public class QueryPurchases2Action extends QueryPurchasesAction {
    public static final String ACTION_NAME = "QueryPurchases2Action";
    private StorePurchaseData preStorePurchaseData;


    public QueryPurchases2Action(String name, StorePurchaseData preStorePurchaseData) {
        super(name);
        this.preStorePurchaseData = preStorePurchaseData;
    }

    @Override
    public void run(ActionChain chain, final Object object) {
        LogHelper.i(ACTION_NAME, "queryInventory2 params:" + StringUtils.toLogString(object));
        RealActionChain realChain = (RealActionChain) chain;
        StorePurchaseData purchaseData = preStorePurchaseData;
        // With a preset purchase no listener call is made, not even queryPurchaseStart. In the
        // fallback path the parent reports its own action name to finished.
        if (purchaseData != null) {
            realChain.proceed(purchaseData);
        } else {
            super.run(chain, object);
        }

    }


}

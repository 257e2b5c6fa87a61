/*
 * Delivery step that builds its Bundle from an OrderInfo set before it starts, putting the order
 * id, the price in micros and the currency code under fixed keys.
 */
package com.lanrato.riversdk.core.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.BundleAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;

public class DeliverAsyncAction extends BundleAction {

    public static final String NAME = "DeliverAsyncAction";

    private OrderInfo orderInfo;


    public DeliverAsyncAction(String name) {
        super(name);
    }

    public void setOrderInfo(OrderInfo orderInfo) {
        this.orderInfo = orderInfo;
    }

    @Override
    protected Bundle createBundle() {
        Bundle bundle = new Bundle();
        // Missing order info or product details still puts all three keys, with blank values.
        bundle.putString("orderId", orderInfo == null ? "" : orderInfo.getOrderId());
        PurchaseProductDetails purchaseProductDetails = orderInfo == null ? null : orderInfo.getProductDetails();
        // localMoney carries getPriceMicros as returned, with no conversion.
        bundle.putString("localMoney", purchaseProductDetails == null ? "" : purchaseProductDetails.getPriceMicros());
        bundle.putString("localCurrency", purchaseProductDetails == null ? "" : purchaseProductDetails.getCurrencyCode());
        return bundle;
    }
}

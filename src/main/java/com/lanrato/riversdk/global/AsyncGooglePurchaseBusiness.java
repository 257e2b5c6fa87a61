/*
 * Google Play purchase business for the async flow: it installs AsyncGooglePurchaseOrderManager as
 * requestUtils and makes sure the SDK transaction id and local price data reach the deliver
 * request. toPurchaseInfo copies the transId from the order, and getDeliverParams packs price,
 * currency and order ids into an ext bundle before handing off to the inherited deliver-params
 * path.
 */
package com.lanrato.riversdk.global;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.GlobalPurchaseBusiness;

import java.util.Map;

public class AsyncGooglePurchaseBusiness extends GlobalPurchaseBusiness {

    public AsyncGooglePurchaseBusiness() {
        // This replaces the GlobalPurchaseRequestUtils set by the parent constructor and reuses
        // the inherited purchaseChannel.
        requestUtils = new AsyncGooglePurchaseOrderManager(purchaseChannel);
    }
    @Override
    protected PurchaseInfo toPurchaseInfo(OrderInfo orderInfo) {
        PurchaseInfo purchaseInfo = super.toPurchaseInfo(orderInfo);
        if (orderInfo != null && purchaseInfo != null) {
            purchaseInfo.setTransId(orderInfo.getTransId());
        }

        return purchaseInfo;
    }



    @Override
    public Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData) {
        Bundle extBundle = new Bundle();

        PurchaseProductDetails productDetails = orderInfo.getProductDetails();
        // orderInfo must be non-null here. When product details are missing, both price keys are
        // sent as empty strings rather than left out.
        extBundle.putString("localCurrency", productDetails == null ? "" : productDetails.getCurrencyCode());
        extBundle.putString("localMoney", productDetails == null ? "" : productDetails.getPriceMicros());
        extBundle.putString("orderId", orderInfo.getOrderId());
        extBundle.putString("sdkOrderId", orderInfo.getTransId());

        return getDeliverParams(toPurchaseInfo(orderInfo),storePurchaseData,extBundle);        //上报服务器参数(orderId，sdkOrderId，item的价格和货币种类)
    }
}

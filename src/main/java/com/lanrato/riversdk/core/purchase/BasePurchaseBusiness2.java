/*
 * Base for a purchase backend that keeps a PurchaseDao, hands order preparation and OrderInfo
 * building to OrderFactory, and leaves three asynchronous steps to subclasses: fetching a payment
 * status as JSON, obtaining an order id string, and asking a server to deliver a store purchase.
 * It implements PurchaseParamProvider without defining those methods, so each concrete subclass
 * must also supply the submit and deliver URLs and parameter maps.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import org.json.JSONObject;

public abstract class BasePurchaseBusiness2 implements PurchaseParamProvider {
	
	/**
	 * Shared with subclasses and never reassigned after construction.
	 */
	protected final PurchaseDao purchaseDao;
	
	public BasePurchaseBusiness2(PurchaseDao purchaseDao) {
		this.purchaseDao = purchaseDao;
	}

	protected void checkPurchaseInfo(PurchaseInfo purchaseInfo) {
		OrderFactory.prepareOrder(purchaseInfo);
	}
	
	public OrderInfo createOrderInfo(String thirdOrder, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
		return OrderFactory.createOrderInfo(thirdOrder, purchaseInfo, productDetails);
	}
	
	public abstract void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo, ResultCallback<JSONObject> listener);
	
	public abstract void getSDKOrderId(Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, 
			Bundle bundle, ResultCallback<String> listener);
	
	public abstract void requestServerDeliver(Activity activity, PurchaseInfo purchaseInfo, StorePurchaseData purchaseData,
			Bundle bundle, ResultCallback<StorePurchaseData> listener);

}

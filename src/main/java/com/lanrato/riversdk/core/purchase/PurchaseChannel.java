package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.DeliverInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * 
* Project Name：RiverSDK
 */

public interface PurchaseChannel {

	public String getPurchaseViewClassPath();

	public void getThirdPaymentStatus(Activity activity, PurchaseInfo purchaseInfo);

	public void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

	/**
	 * Returns the key used for the given platform.
	 */
	String getDeliverURL(PlatformInfo.Platform platform);

	/**
	 * 构造发货信息
	 * @param context
	 * @param purchaseInfo
	 * @param storePurchaseData
	 * @return
	 */
	@Deprecated
	Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extras);

	/**
     * 构建渠道请求参数
     *
     * @param orderInfo
     * @param storePurchaseData
     * @return
     */
    Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData storePurchaseData);

	/**
	 * 请求后台下订单
	 * @param activity
	 * @param purchaseInfo 支付信息
	 * @param productDetails sku信息
	 * @param listener
	 */
	void getSDKOrderId(Activity activity,
					  PurchaseInfo purchaseInfo,
					  PurchaseProductDetails productDetails,
					  Bundle buyExtras,
					  PurchaseCallback<OrderInfo> listener);

	/**
	 * 请求后台发货
	 * @param activity
	 * @param purchaseInfo 支付信息
	 * @param storePurchaseData 购买后的发货信息
	 * @param listener
	 */
	void deliver(Activity activity,
						PurchaseInfo purchaseInfo,
						StorePurchaseData storePurchaseData,
						Bundle buyExtras,
						PurchaseCallback<DeliverInfo> listener);
}

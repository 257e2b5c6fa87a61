package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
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
* Description： 服务器交互接口，没有默认实现，所有的平台请求，都需要平台的参数。所以listener需要以参数的形式传入
 */

public interface PurchaseServerAction {

    /**
     * 创建订单
     *
     * @param roleId        角色ID
     * @param purchaseInfo  支付信息
     * @param productDetails {@link PurchaseProductDetails}
     */
    OrderInfo createOrderInfo(String roleId,
                                 PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails);

    /**
     * Returns the key used for the given platform; the platform value comes from
     * PurchaseAction.getPlatform.
     */
    String getDeliverURL(PlatformInfo.Platform platform);

    /**
     * Extras is the same Bundle the flow accumulates through PurchaseAction.putExtra, so keys set
     * there can reach the deliver request.
     */
    Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData, Bundle extras);
	
	/**
	 * 构建渠道请求参数
	 * @param orderInfo
	 * @param purchaseData
	 * @return
	 */
	public Map<String, String> getDeliverParams(OrderInfo orderInfo, StorePurchaseData purchaseData);

	/**
	 * 请求后台下订单
	 * @param activity
	 * @param purchaseInfo 支付信息
	 * @param productDetails sku信息
	 * @param buyExtras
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
	 * @param buyExtras 购买后回调的额外信息
	 * @param listener
	 */
	void deliver(Activity activity,
						PurchaseInfo purchaseInfo,
						StorePurchaseData storePurchaseData,
						Bundle buyExtras,
						PurchaseCallback<DeliverInfo> listener);
}

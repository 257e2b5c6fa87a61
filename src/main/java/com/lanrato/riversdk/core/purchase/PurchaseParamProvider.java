/*
 * Supplies what a purchase backend needs to call its server: a submit URL and a deliver URL per
 * platform, and the parameter maps for each request, built from the purchase info plus product
 * details or store purchase data and a Bundle.
 */
package com.lanrato.riversdk.core.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public interface PurchaseParamProvider {

	String getSubmitURL(PlatformInfo.Platform platform);

	String getDeliverURL(PlatformInfo.Platform platform);
	
	
	Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle bundle);
	
	Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle bundle);
}

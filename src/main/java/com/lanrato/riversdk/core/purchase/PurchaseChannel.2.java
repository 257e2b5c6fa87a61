package com.lanrato.riversdk.core.purchase;

import android.app.Activity;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

/**
 * A purchase channel has a name and starts a purchase, with or without an SDKCallback.
 */
public interface PurchaseChannel {
	
	public String getChannelName();

	public void purchase(Activity activity, PurchaseInfo purchaseInfo);
	
	public void purchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback);

}

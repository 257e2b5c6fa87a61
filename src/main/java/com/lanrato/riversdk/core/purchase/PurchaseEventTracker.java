/*
 * Static helpers that report purchase events to RiverDataMonitor: an amount read from a product
 * JSON's "money" field, and failures tagged as third-party with code 20001 and a "[code]message"
 * text.
 */
package com.lanrato.riversdk.core.purchase;

import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;

import org.json.JSONObject;

/**
 	只使用了一系列的静态方法
 */
public class PurchaseEventTracker {
	
	private static final String TAG = "PurchaseEventHandler";

	
	
	public static void trackPurchaseMoney(JSONObject productParam) {
		if (productParam == null) {
			return;
		}

		String dollarStr = productParam.optString("money");
		LogHelper.i(TAG, "purchase dollars=" + dollarStr);
		if (TextUtils.isEmpty(dollarStr)) {
			return;
		}
		
		// A value such as "4.99" is reported as 4.99f; a non-numeric string ends in the catch and
		// only prints a stack trace.
		try {
			RiverDataMonitor.getInstance().trackNDollars(Float.valueOf(dollarStr));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}
	
	public static void trackPurchaseFailure(PurchaseInfo purchaseInfo, int errCode, String errMessage) {
		// errCode 5 with "declined" gives "[5]declined".
		String errorMsg = "[" + errCode + "]" + errMessage;

		RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, PlatformInfo.Platform.THIRD_PARTY, 20001, errorMsg);
	}

}

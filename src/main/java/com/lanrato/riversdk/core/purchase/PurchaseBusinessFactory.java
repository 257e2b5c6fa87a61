/*
 * Hands out one BasePurchaseBusiness per purchase mode string, building each through a
 * BusinessCreator and caching it in a static map. The creator is either set directly, or on a
 * lookup made while none is set, it is taken from the GameSdkApi that ProxyCodeResolver returns
 * for the configured PTCODE when that object implements BusinessCreator.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.core.GameSdkApi;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.ProxyCodeResolver;

import java.util.HashMap;
import java.util.Map;

public class PurchaseBusinessFactory {
	
	private static BusinessCreator businessCreator;
	private static BusinessCache cache = new BusinessCache();
	
	public interface BusinessCreator {
		BasePurchaseBusiness createPurchaseBusiness(String purchaseMode);
	}
	
	public static BasePurchaseBusiness getDefaultBusiness() {
		// Reads PURCHASE_MODE from config, with "1" passed as the fallback.
		String purchaseMode = SdkInformation.getInstance().getConfigDataMap().getStringData("PURCHASE_MODE", "1");
		return getBusiness(purchaseMode);
	}
	
	public static void setBusinessCreator(BusinessCreator createUtils) {
		businessCreator = createUtils;
	}
	
	public static BasePurchaseBusiness getBusiness(String purchaseMode) {
		// Only tried while no creator is set; businesses already cached stay in the map even if
		// setBusinessCreator later swaps the creator.
		if (businessCreator == null) {
			String ptcode = SdkInformation.getInstance().getConfigDataMap().getStringData("PTCODE", "");
			GameSdkApi sdkApi = ProxyCodeResolver.resolve(ptcode);
			if (sdkApi instanceof BusinessCreator) {
				businessCreator = (BusinessCreator) sdkApi;
			}
		}
		
		return cache.createBusiness(purchaseMode);
	}
	
	private static class BusinessCache {
		private static final Map<String, BasePurchaseBusiness> businessMap = new HashMap<String, BasePurchaseBusiness>(4);
		public BasePurchaseBusiness createBusiness(String purchaseMode) {
			BasePurchaseBusiness business = businessMap.get(purchaseMode);
			if (business != null) {
				return business;
			}
			
			// A null result is stored but reads back as a miss, so the creator is asked again on
			// the next call for that mode.
			business = businessCreator.createPurchaseBusiness(purchaseMode);
			businessMap.put(purchaseMode, business);
			return business;
		}
	}
}

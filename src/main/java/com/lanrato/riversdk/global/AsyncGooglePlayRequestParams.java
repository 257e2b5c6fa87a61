/*
 * Builds the request parameters and endpoint URLs for the asynchronous Google Play order flow on
 * top of DefaultPurchaseRequestUtils. Each params method first takes the parent's full map,
 * including the merged ext bundle, and then adds or replaces a few keys. On submit it adds
 * sdkOrderId. On deliver it adds sdkOrderId plus a fresh timeStamp and a sign that also covers the
 * local price and currency. The URL methods point at the Async variants of the submit and callback
 * paths, and AsyncGooglePurchaseOrderManager returns this provider for every platform except
 * ONESTORE.
 */
package com.lanrato.riversdk.global;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.ServerUrls;
import com.lanrato.riversdk.global.DefaultPurchaseRequestUtils;

import java.util.Map;

public class AsyncGooglePlayRequestParams extends DefaultPurchaseRequestUtils {
    private static final String TAG = "GPAsyncPurchaseRequestUtils";

    public AsyncGooglePlayRequestParams( ) {
    }

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext) {
        LogHelper.d(TAG, "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext);
        //获取默认参数
        Map<String, String> requestParams = super.getSubmitParams(purchaseInfo, productDetails, ext);
        // This is written after the parent merged ext, so the purchase's transId replaces any
        // sdkOrderId key that came in through ext.
        requestParams.put("sdkOrderId",purchaseInfo.getTransId());//sdkOrderId
        return requestParams;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d(TAG, "getSubmitURL platform=" + platform);
        return ServerUrls.getBaseUrl() + "google_play/submitAsync";
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext) {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext);
        Map<String, String> requestParams = super.getDeliverParams(purchaseInfo, purchaseData, ext);
        String secretKey = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");
        String nowTimestamp = CommonUtils.currentTimeStamp();
        // ext must not be null here because getString is called on it directly;
        // AsyncGooglePurchaseBusiness fills localCurrency and localMoney from the order's product
        // details.
        String localCurrency = ext.getString("localCurrency");
        String localMoney = ext.getString("localMoney");
        // The signed string, in order: secret key, original purchase data, signature, developer
        // payload, localMoney, localCurrency, timestamp.
        String sign = EncryptUtils.encode(secretKey + purchaseData.getOriginPurchaseData() +
                purchaseData.getSignature() +
                purchaseData.getDeveloperPayload() +
                localMoney + localCurrency + nowTimestamp);//sign
        // The parent already set timeStamp and sign from its own clock reading, and both are
        // replaced here so that the sent timeStamp is the same nowTimestamp that went into this
        // sign.
        requestParams.put("timeStamp", nowTimestamp);
        requestParams.put("sign", sign);
        requestParams.put("sdkOrderId", purchaseInfo.getTransId());//sdkOrderId
        return requestParams;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d(TAG, "getDeliverURL platform=" + platform);

        return ServerUrls.getBaseUrl() + "google_play/callbackAsync";
    }
}

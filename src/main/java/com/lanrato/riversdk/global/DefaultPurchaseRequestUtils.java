/*
 * Default parameter provider for Google Play purchases, used by the global flow and extended by
 * AsyncGooglePlayRequestParams. getSubmitParams and getDeliverParams each gather game
 * configuration from SdkInformation, purchase fields and a timestamp. Each signs a concatenation
 * that starts with the SECRETKEY config value through EncryptUtils.encode, fills a Bundle, merges
 * the caller's ext bundle last and converts the result with RequestEntity.obtain. The URL methods
 * return fixed paths under ServerUrls.getBaseUrl().
 */
package com.lanrato.riversdk.global;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.purchase.PurchaseParamProvider;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.ServerUrls;

import java.util.Map;

public class DefaultPurchaseRequestUtils implements PurchaseParamProvider {
    private static final String TAG = "GPSyncPurchaseRequestUtils";

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext) {
        LogHelper.d(TAG, "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext);
        // purchaseInfo and productDetails are dereferenced without checks, so both must be
        // non-null.
        String uid = purchaseInfo.getUserId();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String currency = productDetails.getCurrencyCode();
        String googlePrice = productDetails.getPriceMicros();
        String time = CommonUtils.currentTimeStamp();
        String secretKey = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");
        String loginAccount = purchaseInfo.getLoginAccount();
        // The gameId parameter comes from the PRODUCTID config key, while the productId parameter
        // holds the purchase's own product id.
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");

        // The signed fields, in order: secret key, gameId, serverId, loginAccount, productId,
        // cpOrderId, priceMicros, currency, time. The same time value is sent as timeStamp, so
        // what is sent matches what was signed.
        String sign = EncryptUtils.encode(secretKey + gameId + purchaseInfo.getServerId() +
                loginAccount + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId()
                + googlePrice + currency + time);

        Bundle parameters = new Bundle();
        parameters.putString("timeStamp", time);  //timeStamp
        parameters.putString("sign", sign);       //sign
        parameters.putString("productId", purchaseInfo.getProductId());   //sku
        parameters.putString("serverId", purchaseInfo.getServerId());     //serverId
        parameters.putString("roleId", purchaseInfo.getRoleId());         //roleId
        parameters.putString("roleName", purchaseInfo.getRoleName());     //roleName
        parameters.putString("roleLevel", purchaseInfo.getRoleLevel());   //level
        parameters.putString("cpOrderId", purchaseInfo.getCpOrderId());   //cpOrderId
        parameters.putString("cpProductId", purchaseInfo.getCpProductId());//cpProductId
        parameters.putString("remark", purchaseInfo.getRemark());
        parameters.putString("channelSource", purchaseInfo.getChannelSource());
        parameters.putString("loginAccount", loginAccount);
        parameters.putString("userId", uid);              //userId
        parameters.putString("localMoney", googlePrice);   //priceMicros
        parameters.putString("localCurrency", currency);
        parameters.putString("gameId", gameId);           //productId
        parameters.putString("gameCode", gameCode);
        // ext is merged last, so any key it holds replaces the value set above; a null or empty
        // ext leaves the parameters as built.
        if (ext != null && ext.size() > 0) {
            parameters.putAll(ext);
        }
        return RequestEntity.obtain(parameters);
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d(TAG, "getSubmitURL platform=" + platform);
        // Both URL methods use the platform argument only for logging, so every platform gets the
        // same google_play path.
        return ServerUrls.getBaseUrl() + "google_play/submit";
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData purchaseData, Bundle ext) {
        LogHelper.d(TAG, "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + purchaseData + " ext=" + ext);
        // purchaseData must be non-null. The signed string is secret key, original purchase data,
        // signature, developer payload and timestamp, in that order.
        String nowTimeStamp = CommonUtils.currentTimeStamp();
        String sign = EncryptUtils.encode(SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY") + purchaseData.getOriginPurchaseData() + purchaseData.getSignature() + purchaseData.getDeveloperPayload() + nowTimeStamp);
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");

        Bundle parameters = new Bundle();
        parameters.putString("timeStamp", nowTimeStamp); //timeStamp
        parameters.putString("sign", sign);//sign
        parameters.putString("purchaseData", purchaseData.getOriginPurchaseData());//purchaseData
        parameters.putString("dataSignature", purchaseData.getSignature());//dataSignature
        // The developer payload is sent as orderId unless ext carries its own orderId, as
        // AsyncGooglePurchaseBusiness supplies, which replaces it in the merge below.
        parameters.putString("orderId", purchaseData.getDeveloperPayload());//orderId
        parameters.putString("gameId", gameId); //productId
        parameters.putString("gameCode", gameCode);
        // A null purchaseInfo is accepted: the user, role and product fields are then left out,
        // and only store data, signature and game config are sent.
        if (purchaseInfo != null) {
            parameters.putString("loginAccount", purchaseInfo.getLoginAccount());
            parameters.putString("isReward", purchaseInfo.isReward());
            parameters.putString("userId", purchaseInfo.getUserId());
            parameters.putString("serverId", purchaseInfo.getServerId());
            parameters.putString("roleName", purchaseInfo.getRoleName());
            parameters.putString("roleId", purchaseInfo.getRoleId());
            parameters.putString("roleLevel", purchaseInfo.getRoleLevel());
            parameters.putString("productId", purchaseInfo.getProductId());
            parameters.putString("remark", purchaseInfo.getRemark());
            parameters.putString("cpOrderId", purchaseInfo.getCpOrderId());
            parameters.putString("cpProductId", purchaseInfo.getCpProductId());
            parameters.putString("channelSource", purchaseInfo.getChannelSource());
        }
        if (ext != null && ext.size() > 0) {
            parameters.putAll(ext);
        }
        return RequestEntity.obtain(parameters);
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d(TAG, "getDeliverURL platform=" + platform);
        return ServerUrls.getBaseUrl() + "google_play/callback";
    }
}

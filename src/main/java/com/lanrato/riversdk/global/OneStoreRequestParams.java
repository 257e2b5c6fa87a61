/*
 * Builds the ONESTORE submit and deliver parameter maps and supplies their fixed endpoints. Unlike
 * the HUAWEI provider, each sign here is a concatenation of a few chosen fields in a fixed order,
 * computed before the Bundle is filled. Other fields and any ext extras are therefore not covered
 * by the sign. The ONESTORE_APPID config value is sent as appId in both requests.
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

public class OneStoreRequestParams implements PurchaseParamProvider {
    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext) {

        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext);
        String loginUin = purchaseInfo.getUserId();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String currency = productDetails.getCurrencyCode();
        // This micros price string feeds both the sign and localMoney, so the server must receive
        // the same unconverted value.
        String money = productDetails.getPriceMicros();

        // One timestamp read serves both the sign and the timeStamp parameter.
        String timeStamp = CommonUtils.currentTimeStamp();
        String secretKey = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");//获取秘钥
        String loginAccount = purchaseInfo.getLoginAccount();
        String productId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String appId = SdkInformation.getInstance().getConfigDataMap().getStringData("ONESTORE_APPID");

        // The fixed order is secret key, PRODUCTID, serverId, loginAccount, productId, cpOrderId,
        // money, currency, timeStamp. For example,
        // "k","g1","s2","acc","item","cp9","990000","USD","123" give
        // "kg1s2accitemcp9990000USD123".
        String signStr = secretKey + productId + purchaseInfo.getServerId() +
                loginAccount + purchaseInfo.getProductId() + purchaseInfo.getCpOrderId() + money + currency + timeStamp ;
        String sign = EncryptUtils.encrypt(signStr);
        Bundle systemParams = new Bundle();
        systemParams.putString("sign", sign);
        systemParams.putString("timeStamp", timeStamp);
        systemParams.putString("appId", appId);

        systemParams.putString("productId", purchaseInfo.getProductId());
        systemParams.putString("serverId", purchaseInfo.getServerId());
        systemParams.putString("roleId", purchaseInfo.getRoleId());
        systemParams.putString("roleName", purchaseInfo.getRoleName());
        systemParams.putString("roleLevel", purchaseInfo.getRoleLevel());
        systemParams.putString("cpOrderId", purchaseInfo.getCpOrderId());
        systemParams.putString("remark", purchaseInfo.getRemark());
        systemParams.putString("channelSource", purchaseInfo.getChannelSource());
        systemParams.putString("loginAccount", loginAccount);
        systemParams.putString("userId", loginUin);
        systemParams.putString("localMoney", money);
        systemParams.putString("localCurrency", currency);
        systemParams.putString("gameId", productId);
        systemParams.putString("gameCode", gameCode);

        // ext is merged last and the sign is not recomputed. An ext key such as "timeStamp" or
        // "sign" would therefore replace the value that was signed or sent.
        if (ext != null && ext.size() > 0) {
            systemParams.putAll(ext);
        }
        return RequestEntity.obtain(systemParams);
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return ServerUrls.getBaseUrl() + "one_store/submit";
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData data, Bundle ext) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + data + " ext=" + ext);

        String timeStamp = CommonUtils.currentTimeStamp();
        String secretKey = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");//获取秘钥
        String appId = SdkInformation.getInstance().getConfigDataMap().getStringData("ONESTORE_APPID");

        // The deliver sign covers only the secret key, the raw purchase data, the store signature,
        // the developer payload and the timestamp, in that order. None of the purchaseInfo fields
        // are part of it.
        String signStr = secretKey  + data.getOriginPurchaseData() +
                data.getSignature() + data.getDeveloperPayload() + timeStamp;
        String serverSign = EncryptUtils.encrypt(signStr);

        Bundle systemParams = new Bundle();
        systemParams.putString("timeStamp", timeStamp);
        systemParams.putString("sign", serverSign);
        systemParams.putString("appId", appId);
        // The raw purchase data is sent under "txid" here, whereas the HUAWEI provider uses the
        // key "purchaseData".
        systemParams.putString("txid", data.getOriginPurchaseData());
        systemParams.putString("dataSignature", data.getSignature());
        systemParams.putString("orderId", data.getDeveloperPayload());

        if (ext != null && ext.size() > 0){
            systemParams.putAll(ext);
        }
        // A null purchaseInfo leaves out all account and role fields, but the store fields are
        // still sent.
        if (purchaseInfo != null) {
            systemParams.putString("loginAccount", purchaseInfo.getLoginAccount());
            systemParams.putString("isReward", purchaseInfo.isReward());

            systemParams.putString("userId", purchaseInfo.getUserId());
            systemParams.putString("serverId", purchaseInfo.getServerId());
            systemParams.putString("roleName", purchaseInfo.getRoleName());
            systemParams.putString("roleId", purchaseInfo.getRoleId());
            systemParams.putString("roleLevel", purchaseInfo.getRoleLevel());
            systemParams.putString("productId", purchaseInfo.getProductId());
            systemParams.putString("remark", purchaseInfo.getRemark());

            systemParams.putString("cpOrderId", purchaseInfo.getCpOrderId());
            systemParams.putString("cpProductId", purchaseInfo.getCpProductId());
            systemParams.putString("channelSource", purchaseInfo.getChannelSource());
        }
        // ext is applied both before and after the purchaseInfo fields. For a key present in both,
        // the ext value is the one that is sent.
        if (ext != null && ext.size() > 0) {
            systemParams.putAll(ext);
        }
        return RequestEntity.obtain(systemParams);
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("OneSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        // The fixed callback_v5 path is returned whatever platform is passed.
        return ServerUrls.getBaseUrl() + "one_store/callback_v5";
    }
}

/*
 * Builds the signed submit and deliver parameter maps for the HUAWEI path, and supplies that
 * path's fixed server endpoints. Both parameter methods fill a Bundle with order, role and config
 * values, merge in any ext extras, and convert the Bundle with RequestEntity.obtain.
 * SignUtils.buildSignContent then combines all current entries with the secret key, and
 * EncryptUtils.encrypt turns that into the value stored under "sign". Because the sign is computed
 * over whatever the map holds at that moment, any entry a caller adds afterwards is sent but not
 * signed.
 */
package com.lanrato.riversdk.global;

import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.encrypt.SignUtils;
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

public class HWSyncPurchaseRequestUtils implements PurchaseParamProvider {

    private static final String TAG = "HWSyncPurchaseReqUtils";

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails, Bundle ext) {

        LogHelper.d("HWSyncPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails + " ext=" + ext);
        // The user id and the login account are read separately and sent under different keys.
        String loginUin = purchaseInfo.getUserId();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String currency = productDetails.getCurrencyCode();
        // The micros price string is sent unchanged as localMoney, with no conversion to a decimal
        // amount.
        String money = productDetails.getPriceMicros();

        String timeStamp = CommonUtils.currentTimeStamp();
        String secretKey = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");//获取秘钥
        String loginAccount = purchaseInfo.getLoginAccount();
        // The configured PRODUCTID is sent as gameId, while the productId parameter carries the
        // purchase's own product id.
        String productId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");

        Bundle systemParams = new Bundle();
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
        systemParams.putString("timeStamp", timeStamp);

        // ext is merged after every other field, so an ext key with the same name replaces that
        // field. Ext entries are then included in the sign.
        if (ext != null && ext.size() > 0) {
            systemParams.putAll(ext);
        }

        RequestEntity requestParam = RequestEntity.obtain(systemParams);

        // RequestEntity is used directly as a Map<String,String>, so the sign and the request body
        // share the same entries.
        Map<String, String> allContent = requestParam;
        String sort_content = SignUtils.buildSignContent(allContent, secretKey);
        String serverSign = EncryptUtils.encrypt(sort_content);
        // The sign is added after the content was built, so it never covers itself.
        allContent.put("sign", serverSign);
        return allContent;
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        return ServerUrls.getBaseUrl() + "hms/submit";
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData data, Bundle ext) {

        LogHelper.d("HWSyncPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " purchaseData=" + data + " ext=" + ext);

        String timeStamp = CommonUtils.currentTimeStamp();
        String secretKey = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");//获取秘钥

        Bundle systemParams = new Bundle();
        systemParams.putString("timeStamp", timeStamp);
        // The raw store purchase data and its signature are passed through unchanged, and the
        // developer payload is sent as orderId.
        systemParams.putString("purchaseData", data.getOriginPurchaseData());
        systemParams.putString("dataSignature", data.getSignature());
        systemParams.putString("orderId", data.getDeveloperPayload());

        // When purchaseInfo is null, only the timestamp, the store fields and ext are sent and
        // signed.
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

        if (ext != null && ext.size() > 0) {
            systemParams.putAll(ext);
        }
        RequestEntity requestParam = RequestEntity.obtain(systemParams);

        // Same signing steps as the submit map, applied to the deliver entries.
        Map allContent = requestParam;
        String sort_content = SignUtils.buildSignContent(allContent, secretKey);//拼接数据
        String serverSign = EncryptUtils.encrypt(sort_content);//对拼接后的数据进行加密

        allContent.put("sign", serverSign);
        return allContent;
    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("HWSyncPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        // This fixed path is returned whatever platform is passed.
        return ServerUrls.getBaseUrl() + "hms/callback";
    }
}

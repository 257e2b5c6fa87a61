/*
 * Sends purchase order-creation and delivery requests to the server and turns the JSON replies
 * into ResultCallback calls; the URLs and parameters for those requests come from a per-platform
 * PurchaseParamProvider. getRequestUtils creates the provider lazily and caches it in
 * paramProvider. Every later URL or parameter lookup reuses that provider, whatever platform is
 * passed. getSDKOrderId and requestServerDeliver each pair the provider's parameters with its URL
 * and send them through the NetworkClient singleton, while getThirdPaymentStatus builds and signs
 * its own request. In every reply handler, result 1 goes to onSuccess, any other result goes to
 * onFailure with the server's msg, and a transport error goes to onError with code 10001.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.os.Bundle;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.purchase.BasePurchaseBusiness2;
import com.lanrato.riversdk.core.purchase.PurchaseEventTracker;
import com.lanrato.riversdk.core.purchase.PurchaseParamProvider;
import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.global.ServerUrls;

import java.util.Map;

import org.json.JSONObject;

public class GlobalPurchaseRequestUtils extends BasePurchaseBusiness2 {

    /**
     * Used only by the error and warning logs; the debug logs pass the class name as a literal
     * instead.
     */
    private static final String TAG = "GlobalPurchaseReqUtils";

    /**
     * Null until the first getRequestUtils call and never reset in this class, so it holds
     * whichever provider that call created.
     */
    protected PurchaseParamProvider paramProvider;

    public GlobalPurchaseRequestUtils(PurchaseDao purchaseDao) {
        super(purchaseDao);
    }

    @Override
    public String getSubmitURL(PlatformInfo.Platform platform) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitURL platform=" + platform);
        // Because the provider is cached, the URL follows the first platform seen. For example,
        // after an ONESTORE call, a HUAWEI call here still returns the one_store submit URL.
        return getRequestUtils(platform).getSubmitURL(platform);
    }

    // The provider is chosen once, by the platform of the first call
    protected PurchaseParamProvider getRequestUtils(PlatformInfo.Platform platform) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getRequestUtils platform=" + platform);
        // This check-then-assign has no locking, so the caching only holds if calls arrive on one
        // thread.
        if (paramProvider == null) {
            if (platform == PlatformInfo.Platform.ONESTORE) {
                paramProvider = new OneStoreRequestParams();
            } else if (platform == PlatformInfo.Platform.HUAWEI) {
                paramProvider = new HWSyncPurchaseRequestUtils();
            } else {
                // Any platform other than ONESTORE or HUAWEI, including null (the == comparisons
                // simply fail), gets the default provider.
                paramProvider = new DefaultPurchaseRequestUtils();
            }
        }
        return paramProvider;
    }

    @Override
    public Map<String, String> getSubmitParams(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                                               Bundle ext) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSubmitParams purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails
                + " ext=" + ext);
        // purchaseInfo is dereferenced for its platform with no null check here.
        return getRequestUtils(purchaseInfo.getPlatform()).getSubmitParams(purchaseInfo, productDetails, ext);
    }

    @Override
    public void getSDKOrderId(final Activity activity, PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails,
                              Bundle ext,
                              final ResultCallback<String> callback) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getSDKOrderId activity=" + activity + " purchaseInfo=" + purchaseInfo + " productDetails="
                + productDetails + " ext=" + ext + " callback=" + callback);

        // Runs the base-class check before any parameters are built or any request is sent.
        checkPurchaseInfo(purchaseInfo);

        // Both the parameters and the URL come from the same cached provider, so they always match
        // each other.
        Map<String, String> requestParamMap = getSubmitParams(purchaseInfo, productDetails, ext);
        String requestUrl = getSubmitURL(purchaseInfo.getPlatform());
        // The reply arrives later through this callback, so getSDKOrderId returns before the
        // caller learns the order id.
        NetworkClient.getInstance().request(activity, requestUrl, requestParamMap, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "requestServerGetOrderId callbackError error:" + errorMsg);
                // 10001 marks a transport-level failure, which keeps it apart from the
                // server-reported failure code 0 below.
                callback.onError(10001, errorMsg);

            }

            @Override
            public void callbackSuccess(JSONObject resultJson) {
                LogHelper.w(TAG, "requestServerGetOrderId callbackSuccess result:" + StringUtils.jsonToString(resultJson));
                // A null reply invokes none of the three callback methods.
                if (resultJson != null) {
                    // optInt returns 0 when "result" is absent, so a reply without that field is
                    // reported through onFailure.
                    int result = resultJson.optInt("result");
                    String msg = resultJson.optString("msg");
                    if (result == 1) {
                        JSONObject responseData = resultJson.optJSONObject("data");
                        // optString returns an empty string when "orderId" is absent, so onSuccess
                        // can receive "".
                        String orderId = responseData.optString("orderId");
                        callback.onSuccess(1, orderId);
                    } else {
                        callback.onFailure(0, msg);
                    }

                }
            }
        });
    }

    @Override
    public Map<String, String> getDeliverParams(PurchaseInfo purchaseInfo, StorePurchaseData storePurchaseData,
                                                Bundle ext) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverParams purchaseInfo=" + purchaseInfo + " storePurchaseData=" + storePurchaseData
                + " ext=" + ext);
        checkPurchaseInfo(purchaseInfo);
        return getRequestUtils(purchaseInfo.getPlatform()).getDeliverParams(purchaseInfo, storePurchaseData, ext);
    }

    @Override
    public void requestServerDeliver(final Activity activity, PurchaseInfo purchaseInfo,
                                     final StorePurchaseData purchaseData,
                                     Bundle ext,
                                     final ResultCallback<StorePurchaseData> callback) {

        LogHelper.d("GlobalPurchaseRequestUtils", "requestServerDeliver activity=" + activity + " purchaseInfo=" + purchaseInfo
                + " purchaseData=" + purchaseData + " ext=" + ext + " callback=" + callback);

        Map<String, String> requestParamMap = getDeliverParams(purchaseInfo, purchaseData, ext);
        // This is added after the provider has built and, where it signs, signed the map. "retry"
        // is therefore sent but not covered by any sign, and the provider must return a mutable
        // map.
        requestParamMap.put("retry", "0");

        String requestUrl = getDeliverURL(purchaseInfo.getPlatform());
        NetworkClient.getInstance().request(activity, requestUrl, requestParamMap, false, new NetCallback<JSONObject>() {
            @Override
            public void callbackError(String errorMsg) {
                LogHelper.e(TAG, "requestServerDeliver callbackError error:" + errorMsg);
                callback.onError(10001, errorMsg);
            }

            @Override
            public void callbackSuccess(JSONObject resultJson) {
                LogHelper.w(TAG, "requestServerDeliver callbackSuccess result:" + StringUtils.jsonToString(resultJson));
                if (resultJson != null) {
                    int result = resultJson.optInt("result");
                    String msg = resultJson.optString("msg");
                    if (result == 1) {
                        // The success value is the store purchase data passed in, not anything
                        // parsed from the reply. Money tracking runs only after the caller has
                        // been notified.
                        callback.onSuccess(1, purchaseData);
                        JSONObject responseData = resultJson.optJSONObject("data");
                        // optJSONObject yields null when "data" is missing, and that null is
                        // passed on to the tracker unchanged.
                        PurchaseEventTracker.trackPurchaseMoney(responseData);
                    } else {
                        callback.onFailure(0, msg);
                    }
                }
            }
        });

    }

    @Override
    public String getDeliverURL(PlatformInfo.Platform platform) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getDeliverURL platform=" + platform);
        return getRequestUtils(platform).getDeliverURL(platform);
    }

    @Override
    public void getThirdPaymentStatus(final Activity activity, final PurchaseInfo purchaseInfo, final ResultCallback<JSONObject> callback) {
        LogHelper.d("GlobalPurchaseRequestUtils", "getThirdPaymentStatus activity=" + activity
                + " purchaseInfo=" + purchaseInfo + " callback=" + callback);
        checkPurchaseInfo(purchaseInfo);

        // One timestamp is read and used in both the timeStamp parameter and the sign, so the two
        // always agree.
        String timeStamp = CommonUtils.currentTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String productId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String secretKey = SdkInformation.getInstance().getConfigDataMap().getStringData("SECRETKEY");
        String deviceId = SdkInformation.getInstance().getDeviceId();
        String loginAccount = purchaseInfo.getLoginAccount();
        String buildTag = SdkInformation.getInstance().getBuildTag();

        Bundle systemParams = new Bundle();
        systemParams.putString("gameCode", gameCode);
        systemParams.putString("timeStamp", timeStamp); //当前时间
        systemParams.putString("gameId", productId);
        systemParams.putString("loginAccount", loginAccount);

        systemParams.putString("productId", purchaseInfo.getProductId());
        systemParams.putString("tagCurrency", purchaseInfo.getTagCurrency());
        systemParams.putString("tagMoney", purchaseInfo.getTagMoney());
        systemParams.putString("productDesc", purchaseInfo.getProductDesc());
        systemParams.putString("cpOrderId", purchaseInfo.getCpOrderId());
        systemParams.putString("cpProductId", purchaseInfo.getCpProductId());
        systemParams.putString("serverId", purchaseInfo.getServerId());
        systemParams.putString("roleLevel", purchaseInfo.getRoleLevel());
        systemParams.putString("roleName", purchaseInfo.getRoleName());
        systemParams.putString("roleId", purchaseInfo.getRoleId());

        // deviceId and buildTag are only part of the sign, not sent as parameters
        String signStr = secretKey + productId + purchaseInfo.getServerId() +
                purchaseInfo.getRoleLevel() + deviceId + buildTag + purchaseInfo.getProductId() + timeStamp;
        // The sign input is a plain concatenation in fixed order: secret key, PRODUCTID, serverId,
        // roleLevel, deviceId, buildTag, productId, timeStamp. For example,
        // "k","g1","s2","10","dev","tag","item","123" give "kg5a990fjojaorptk872". The secret key
        // itself is never sent.
        String sign = EncryptUtils.encrypt(signStr);

        systemParams.putString("sign", sign);

        RequestEntity requestParam = RequestEntity.obtain(systemParams);
        // This endpoint is fixed and does not go through the cached provider, so it is the same
        // for every platform.
        String strUrl = ServerUrls.getBaseUrl() + "isMobileOpen2";

        NetCallback netCallback = new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                LogHelper.w(TAG, "doGetThirdPaymentStatus callbackSuccess result:" + StringUtils.jsonToString(result));
                if (result != null) {
                    int resultInt = result.optInt("result");
                    String msg = result.optString("msg");
                    JSONObject data = result.optJSONObject("data");
                    if (resultInt == 1) {
                        // On success the data object can still be null if the reply has no "data"
                        // field.
                        callback.onSuccess(1, data);
                    } else {
                        callback.onFailure(0, msg);
                    }

                }
            }

            @Override
            public void callbackError(String error) {
                LogHelper.e(TAG, "doGetThirdPaymentStatus error :" + error);
                callback.onError(10001, error);
            }
        };

        // The request is sent using the RequestEntity built from the Bundle directly.
        NetworkClient.getInstance().request(activity, strUrl, requestParam, false, netCallback);

    }
}

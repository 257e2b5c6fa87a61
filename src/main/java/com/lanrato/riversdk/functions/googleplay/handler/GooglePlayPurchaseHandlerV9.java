/*
 * Adapts the SDK's generic purchase interface to Google Play Billing through one BillingManager
 * instance that every method shares. Each store call turns SDK models (PurchaseProductDetails,
 * StorePurchaseData) into billing library objects and hands BillingManager an anonymous callback.
 * On success that callback converts the returned library objects back to SDK models before
 * forwarding them. Failure, error and cancel are forwarded unchanged. Library objects are rebuilt
 * from the original JSON and signature kept on the SDK models, so later purchase and consume calls
 * depend on those strings surviving intact. BillingManager.init is reached through
 * queryPurchaseState with the platform API key, and init3 calls destroy on the same instance.
 */
package com.lanrato.riversdk.functions.googleplay.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.billing.google.BillingError;
import app.billing.google.BillingManager;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * 谷歌支付 GooglePlayPurchaseHandlerV9 3.0.0
 */
public class GooglePlayPurchaseHandlerV9 extends PurchaseHandler {
    /**
     * Log tag passed to LogHelper by queryPurchaseState, queryPurchases and toPurchase.
     */
    private static final String TAG = "GooglePlayPurchaseHandlerV9";
    /**
     * Created with the handler and final, so every method talks to the same manager across init
     * and destroy calls.
     */
    private final BillingManager billingHelper = new BillingManager();

    @Override
    public String getName() {
        // Identifier string this handler reports to the SDK through getName.
        return "GooglePlayPurchase3.0.0";
    }

    @Override
    public void init(Context context) {
    }

    @Override
    public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void checkAvailability(Context context, PurchaseCallback<Integer> callback) {
        // The callback goes straight to the manager, which alone decides the Integer it reports.
        billingHelper.isSubscriptionsSupported(context, callback);
    }

    @Override
    public void queryProductList(Context context,
                                 int productType,
                                 List<String> skuList,
                                 final PurchaseCallback<List<PurchaseProductDetails>> callback) {
        Context appContext = context.getApplicationContext();
        // 查询商品详情
        String purchaseType = (productType == 2)
                ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP;

        // The SKU type comes from productType. Only 2 selects subscriptions, and any other value,
        // e.g. 1 from queryProductListLegacy or 0, selects in-app products.
        billingHelper.querySkuDetailsByType(context, purchaseType, skuList, new PurchaseCallback<List<SkuDetails>>() {
            @Override
            public void onSuccess(List<SkuDetails> productDetails) {
                // Converts each SkuDetails in order through toProductDetails. A null or empty
                // result becomes an empty list, so callers never receive null here.
                List<PurchaseProductDetails> list = toProductDetailsList(productDetails);
                // 返回商品详情
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> failMap) {
                callback.onError(errorCode, errorMessage, failMap);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    @Override
    public void queryProductListLegacy(Context context, List<String> skuList, PurchaseCallback<List<PurchaseProductDetails>> callback) {
        // The legacy query is fixed to type 1, which maps to in-app products.
        queryProductList(context, 1, skuList, callback);
    }

    @Override
    public void queryProductDetails(Context context,
                                    final String productId,
                                    final PurchaseCallback<PurchaseProductDetails> callback) {
        // The manager takes a list, so the single id is wrapped in a one-element list.
        ArrayList<String> skus = new ArrayList<>();
        skus.add(productId);
        // This lookup asks only for in-app products. queryProductDetailsAsync does the same lookup
        // for subscriptions.
        billingHelper.queryInappSkuDetails(context, skus, new PurchaseCallback<List<SkuDetails>>() {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                SkuDetails mSkuDetails = null;
                // Takes the first entry whose SKU equals productId exactly and ignores any others
                // the manager returned.
                for (SkuDetails details : skuDetailsList) {
                    if (productId.equals(details.getSku())) {
                        mSkuDetails = details;
                        break;
                    }
                }

                if (mSkuDetails != null) {
                    PurchaseProductDetails productDetails = toProductDetails(mSkuDetails);
                    callback.onSuccess(productDetails);
                } else {
                    // A missing product still ends in onSuccess, with a blank object that carries
                    // only the GOOGLEPLAY platform. Callers must check its fields, because
                    // onFailure is not used for this case.
                    callback.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> failMap) {
                callback.onError(errorCode, errorMessage, failMap);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    @Override
    public void queryProductDetailsAsync(Context context, final String productId, final PurchaseCallback<PurchaseProductDetails> callback) {
        List<String> skus = new ArrayList<>();
        skus.add(productId);
        // Mirrors queryProductDetails except that it queries the subscription SKU type.
        billingHelper.querySubsSkuDetails(context, skus, new PurchaseCallback<List<SkuDetails>>() {
            @Override
            public void onSuccess(List<SkuDetails> skuDetailsList) {
                SkuDetails mSkuDetails = null;
                for (SkuDetails details : skuDetailsList) {
                    if (productId.equals(details.getSku())) {
                        mSkuDetails = details;
                        break;
                    }
                }

                if (mSkuDetails != null) {
                    PurchaseProductDetails productDetails = toProductDetails(mSkuDetails);
                    callback.onSuccess(productDetails);
                } else {
                    callback.onSuccess(new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY));
                }
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> failMap) {
                callback.onError(errorCode, errorMessage, failMap);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    @Override
    public void purchaseProduct(Activity activity, OrderInfo orderInfo, final PurchaseCallback<StorePurchaseData> callback) {
        // Rebuilt from the JSON stored on the product details. The result is null when the details
        // are absent or the JSON fails to parse, and that null is handed to launchPurchaseFlow as
        // it is.
        SkuDetails skuDetails = toSkuDetails(orderInfo.getProductDetails());
        String obfuscatedAccountId = orderInfo.getObfuscatedAccountId();
        String obfuscatedProfileId = orderInfo.getObfuscatedProfileId();
        // The profile id is passed before the account id, which is the reverse of the order they
        // are read from orderInfo.
        billingHelper.launchPurchaseFlow(activity, skuDetails, obfuscatedProfileId, obfuscatedAccountId, new PurchaseCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                // Converted so the developer payload holds the profile id returned on the
                // purchase's account identifiers.
                StorePurchaseData storePurchase = toStorePurchase(purchase);
                callback.onSuccess(storePurchase);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> failMap) {
                callback.onError(errorCode, errorMessage, failMap);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    @Override
    public void purchaseSubscription(Activity activity, OrderInfo orderInfo, final PurchaseCallback<StorePurchaseData> callback) {
        // Shares the product flow. Whether the item is a subscription comes from the type inside
        // the stored SkuDetails JSON, not from which method was called.
        purchaseProduct(activity, orderInfo, callback);
    }

    @Override
    public void consumeStorePurchase(Context context, StorePurchaseData storePurchaseData, PurchaseCallback<StorePurchaseData> callback) throws Exception {
        // Reports success with the same object it was given and makes no billing call. Real
        // consumption goes through consumePurchase.
        callback.onSuccess(storePurchaseData);
    }

    @Override
    public void consumePurchase(Context context, StorePurchaseData storePurchaseData, final PurchaseCallback<StorePurchaseData> callback) {
        // Rebuilt from the original JSON and signature. The result is null if the JSON fails to
        // parse.
        Purchase purchase = toPurchase(storePurchaseData);
        billingHelper.consumePurchase(context, purchase, new PurchaseCallback<Purchase>() {
            @Override
            public void onSuccess(Purchase purchase) {
                // Converts the Purchase the manager returns rather than the one passed in, so the
                // caller sees the manager's view of the consumed item.
                StorePurchaseData storePurchase = toStorePurchase(purchase);
                callback.onSuccess(storePurchase);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> failMap) {
                callback.onError(errorCode, errorMessage, failMap);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });

    }

    @Override
    public void acknowledgeAll(Context context, List<StorePurchaseData> storePurchaseList, final PurchaseCallback<Map<String, Object>> callback) {
        // A purchase that fails to parse is added as null in its place, so this list has the same
        // length and order as the input.
        List<Purchase> purchaseList = toPlatPurchases(storePurchaseList);
        billingHelper.consumePurchases(context, purchaseList, new PurchaseCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> result) {
                // The manager reports lowercase keys. handleConsumeResult re-keys and converts
                // them before the caller sees anything.
                handleConsumeResult(result, callback);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> failMap) {
                callback.onError(errorCode, errorMessage, failMap);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    @Override
    public void acknowledgePurchases(Context context,
                                     List<StorePurchaseData> storePurchaseDataList,
                                     PurchaseCallback<Map<String, Object>> callback) throws Exception {
        // Reports every given purchase as successful with an empty fail map, without calling the
        // billing client, under the keys AcknowledgeListAction reads. resultList is a new list, so
        // later changes to the caller's list do not alter the reported result.
        Map<StorePurchaseData, PurchaseResult> map = new HashMap<>();
        List<StorePurchaseData> resultList = new ArrayList<>(storePurchaseDataList);
        Map<String, Object> result = new HashMap<>();
        result.put("CONSUME_FAIL_MAP", map);
        result.put("CONSUME_SUCCESS_LIST", resultList);
        callback.onSuccess(result);
    }

    @Override
    public void init3(Context context) {
        if (billingHelper != null) {
            // Calls destroy on the shared manager each time init3 runs.
            billingHelper.destroy();
        }
    }

    @Override
    public void queryPurchaseState(Context context, PlatformInfo.PlatformConfig platformConfig, PurchaseCallback<Integer> callback) {
        // Logs the whole config object as a string before any use.
        LogHelper.i(TAG, "PlatformConfig : " + StringUtils.objectToString(platformConfig));
        // Only a non-null config starts billing setup, and then the callback is owned by
        // BillingManager.init. With a null config no call is made, the callback included.
        if (platformConfig != null) {
            // The platform's API key is what the manager receives as its public key.
            String publicKey = platformConfig.getApiKey();
            billingHelper.init(context, publicKey, callback);
        }
    }

    @Override
    public void queryPurchases(Context context, String productId, final PurchaseCallback<List<StorePurchaseData>> callback) {

        // The query covers in-app purchases. The result is converted purchase by purchase in
        // manager order.
        billingHelper.queryInappPurchases(context, new PurchaseCallback<List<Purchase>>() {
            @Override
            public void onSuccess(List<Purchase> purchaseList) {
                List<StorePurchaseData> list = new ArrayList<>();
                // A null or empty purchase list still ends in onSuccess with an empty list.
                if (purchaseList != null && purchaseList.size() > 0) {
                    for (Purchase purchase : purchaseList) {
                        // Each purchase is written out at error level while it is converted.
                        LogHelper.e(TAG, "queryPurchases :" + purchase.toString());
                        StorePurchaseData storePurchase = toStorePurchase(purchase);
                        list.add(storePurchase);
                    }
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(int code, String message) {
                callback.onFailure(code, message);
            }

            @Override
            public void onError(int errorCode, String errorMessage, Map<String, Object> failMap) {
                callback.onError(errorCode, errorMessage, failMap);
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }

    /**
     * Conversion between SkuDetails and PurchaseProductDetails
     */

    public SkuDetails toSkuDetails(PurchaseProductDetails productDetails) {
        SkuDetails skuDetails = null;
        if (productDetails != null) {
            try {
                // The JSON here is what toProductDetails stored from getOriginalJson, so a round
                // trip gives back equivalent SkuDetails. A parse failure prints the stack trace
                // and leaves the result null.
                skuDetails = new SkuDetails(productDetails.getJsonData());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return skuDetails;
    }

    public List<SkuDetails> toSkuDetailsList(List<PurchaseProductDetails> list) {
        List<SkuDetails> skuDetailsList = new ArrayList<>();
        // Entries that fail to convert stay in the list as null, keeping positions aligned with
        // the input.
        if (list != null && list.size() > 0) {
            for (PurchaseProductDetails productDetails : list) {
                SkuDetails skuDetails = toSkuDetails(productDetails);
                skuDetailsList.add(skuDetails);
            }
        }
        return skuDetailsList;
    }

    public PurchaseProductDetails toProductDetails(SkuDetails skuDetails) {
        PurchaseProductDetails details = new PurchaseProductDetails(PlatformInfo.Platform.GOOGLEPLAY);
        if (skuDetails != null) {
            // SUBS maps to purchase type 2 and every other type to 1, the same numbering
            // queryProductList reads from productType.
            if (BillingClient.SkuType.SUBS.equals(skuDetails.getType())) {
                details.setPurchaseType(2);
            } else {
                details.setPurchaseType(1);
            }
            details.setProductId(skuDetails.getSku());
            details.setType(skuDetails.getType());
            details.setPrice(skuDetails.getPrice());
            details.setTitle(skuDetails.getTitle());
            details.setDescription(skuDetails.getDescription());
            // Keeping the original JSON is what lets toSkuDetails rebuild the library object later
            // for purchaseProduct.
            details.setJsonData(skuDetails.getOriginalJson());
            details.setCurrencyCode(skuDetails.getPriceCurrencyCode());
            // Micros are stored as a decimal string. For example, a price of 0.99 reported as
            // 990000 micros becomes "990000".
            details.setPriceMicros(String.valueOf(skuDetails.getPriceAmountMicros()));
        }
        return details;
    }

    public List<PurchaseProductDetails> toProductDetailsList(List<SkuDetails> list) {
        List<PurchaseProductDetails> purchaseDetailsList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (SkuDetails skuDetails : list) {
                PurchaseProductDetails productDetails = toProductDetails(skuDetails);
                purchaseDetailsList.add(productDetails);
            }
        }
        return purchaseDetailsList;
    }

    /**
     * Conversion between Purchase and StorePurchaseData
     */

    public Purchase toPurchase(StorePurchaseData storePurchaseData) {
        Purchase purchase = null;
        if (storePurchaseData != null) {
            try {
                // This is the JSON that toStorePurchase saved from getOriginalJson. It must be
                // paired with its own signature for the rebuilt Purchase to match.
                String originPurchaseData = storePurchaseData.getOriginPurchaseData();
                String signature = storePurchaseData.getSignature();
                purchase = new Purchase(originPurchaseData, signature);
            } catch (JSONException e) {
                // On a parse failure the whole input is logged and null is returned instead of
                // throwing.
                LogHelper.e(TAG, "toPlatPurchase storePurchaseData:" + StringUtils.objectToString(storePurchaseData));
                e.printStackTrace();

            }
        }
        return purchase;
    }

    public List<Purchase> toPlatPurchases(List<StorePurchaseData> storePurchaseList) {
        List<Purchase> list = new ArrayList<Purchase>();
        if (storePurchaseList != null && storePurchaseList.size() > 0) {
            for (StorePurchaseData storePurchaseData : storePurchaseList) {
                Purchase purchase = toPurchase(storePurchaseData);
                // Failed conversions are added as null, so the list keeps the input's order and
                // size.
                list.add(purchase);
            }
        }
        return list;
    }

    public StorePurchaseData toStorePurchase(Purchase purchase) {
        // A null purchase yields an object that carries only the GOOGLEPLAY platform and has every
        // other field unset.
        StorePurchaseData storePurchaseData = new StorePurchaseData(PlatformInfo.Platform.GOOGLEPLAY);
        if (purchase != null) {
            storePurchaseData.setOrderId(purchase.getOrderId());
            storePurchaseData.setPackageName(purchase.getPackageName());
            storePurchaseData.setProductId(purchase.getSku());
            // Purchase time in epoch milliseconds, stored as its decimal string.
            storePurchaseData.setPurchaseTime(String.valueOf(purchase.getPurchaseTime()));
            storePurchaseData.setPurchaseState(purchase.getPurchaseState());

            AccountIdentifiers accountIdentifiers = purchase.getAccountIdentifiers();
            // The developer payload receives the profile id, which purchaseProduct passes when
            // launching the flow. It is "" when the purchase has no account identifiers.
            String obfuscatedProfileId = accountIdentifiers == null ? "" : accountIdentifiers.getObfuscatedProfileId();
            storePurchaseData.setDeveloperPayload(obfuscatedProfileId);

            storePurchaseData.setPurchaseToken(purchase.getPurchaseToken());
            storePurchaseData.setSignature(purchase.getSignature());
            // Original JSON and signature are kept together so toPurchase can later rebuild the
            // same Purchase for consumption.
            storePurchaseData.setOriginPurchaseData(purchase.getOriginalJson());
        }
        return storePurchaseData;
    }

    public List<StorePurchaseData> toStorePurchases(List<Purchase> purchaseList) {
        List<StorePurchaseData> storePurchaseDataList = new ArrayList<>();
        if (purchaseList != null && purchaseList.size() > 0) {
            for (Purchase purchase : purchaseList) {
                StorePurchaseData storePurchaseData = toStorePurchase(purchase);
                storePurchaseDataList.add(storePurchaseData);
            }
        }
        return storePurchaseDataList;
    }

    public PurchaseResult toFailInfo(BillingError error) {
        // Built as a raw PurchaseResult. A null error gives a result with no code, message or data
        // set.
        PurchaseResult failInfo = new PurchaseResult<>();
        if (error != null) {
            failInfo.setCode(error.getCode());
            failInfo.setMessage(error.getMessage());
            failInfo.setData(error.getData());
        }
        return failInfo;
    }

    public Map<StorePurchaseData, PurchaseResult> toStoreFailMap(Map<Purchase, BillingError> purchaseFailMap) {
        Map<StorePurchaseData, PurchaseResult> failMap = new HashMap<>();
        // The input map must not be null because its entry set is iterated directly. Each purchase
        // and error is converted separately into the new map.
        for (Map.Entry<Purchase, BillingError> entry : purchaseFailMap.entrySet()) {
            Purchase purchase = entry.getKey();
            BillingError error = entry.getValue();
            failMap.put(toStorePurchase(purchase), toFailInfo(error));
        }
        return failMap;
    }

    private void handleConsumeResult(Map<String, Object> consumeResult, PurchaseCallback<Map<String, Object>> callback) {
        Map<String, Object> result = new HashMap<>();
        // 先处理失败的情况
        Map<Purchase, BillingError> consumeFailMap = (Map<Purchase, BillingError>) consumeResult.get("consume_fail_map");
        Map<StorePurchaseData, PurchaseResult> failMap = new HashMap<>();
        failMap.putAll(toStoreFailMap(consumeFailMap));
        result.put("CONSUME_FAIL_MAP", failMap);

        // 处理成功的情况
        List<Purchase> consumeSuccList = (List<Purchase>) consumeResult.get("consume_succ_list");
        List<StorePurchaseData> successList = new ArrayList<>();
        successList.addAll(toStorePurchases(consumeSuccList));
        result.put("CONSUME_SUCCESS_LIST", successList);

        // Uses the same two upper-case keys as acknowledgePurchases, so callers read both results
        // the same way.
        callback.onSuccess(result);
    }
}

/*
 * Fetches details for a list of product ids of one purchase type and then ends the flow, rather
 * than passing a value down the chain. On success the details go to the listener and into the
 * memory cache that single-product queries read first. They are also stored with setPurchaseResult
 * as a JSON object keyed by product id. An empty list, a failure, a cancel or an exception also
 * ends the flow through finished. A purchaseType of 1 selects error code 20010, and any other
 * value selects 20011.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.core.purchase.action.chain.RealActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.utils.ProductCache;
import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 查询商品列表
 */
public class QueryProductListAction extends Action<Object, PurchaseResult<JSONObject>> {
    public static final String ACTION_NAME = "QueryProductListAction";
    /**
     * Set at construction; run ignores its own input and queries these ids.
     */
    private List<String> productIds;
    private int purchaseType;


    public QueryProductListAction(String name, int purchaseType, List<String> productIds) {
        super(name);
        this.purchaseType = purchaseType;
        this.productIds = productIds;
    }

    /**
     * Passes the store's statusCode unchanged to both the listener and finished, unlike the
     * empty-list path, which uses the type's code.
     */
    protected void onQueryProductListFailure(RealActionChain realChain, int statusCode, String errorMsg) {
        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            purchaseListener.queryProductListEnd(statusCode, errorMsg, null);
        }
        String msg = "[ code = " + statusCode + " ] " + errorMsg;
        LogHelper.w(ACTION_NAME, "getSkuDetails onError msg = " + msg);

        realChain.finished(ACTION_NAME, STATUS_FAILED, statusCode, errorMsg, null);
    }

    protected void onQueryProductListSuccess(RealActionChain realChain, List<PurchaseProductDetails> productDetails) {
        // A null or empty list counts as failure; for example, purchaseType 2 with no details ends
        // as STATUS_FAILED with code 20011.
        if (productDetails == null || productDetails.size() == 0) {
            int errorCode = (purchaseType == 1) ? 20010 : 20011;

            LogHelper.w(ACTION_NAME, "getSkuDetails error! JSONObject is null");

            PurchaseListener purchaseListener = realChain.purchaseListener;
            if (purchaseListener != null) {
                purchaseListener.queryProductListEnd(errorCode, "getSkuDetails error! JSONObject is null", null);
            }

            realChain.finished(ACTION_NAME, STATUS_FAILED, errorCode, "getSkuDetails error! JSONObject is null", null);
            return;
        }

        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            purchaseListener.queryProductListEnd(STATUS_SUCCESS, "SUCCESS", productDetails);
        }

        // Saved before the result is built, so later single-product queries in this process can be
        // served from memory.
        ProductCache.saveToMemory(productDetails);

        buildResultAndFinish(productDetails, realChain);
    }

    private void buildResultAndFinish(List<PurchaseProductDetails> productDetails, RealActionChain realChain) {
        // Each value is a JSON string made by Gson, not a nested object. A product whose put fails
        // is left out, and a repeated id keeps the last entry.
        JSONObject resultObj = new JSONObject();
        Gson gson = GsonProvider.getGson();
        for (PurchaseProductDetails product: productDetails) {
            try {
                resultObj.put(product.getProductId(), gson.toJson(product));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        setPurchaseResult(new PurchaseResult<>(STATUS_SUCCESS, STATUS_SUCCESS, "SUCCESS", true, resultObj));
        // The chain ends here, with STATUS_SUCCESS as both status and code; callers read the data
        // through getPurchaseResult.
        realChain.finished(ACTION_NAME, STATUS_SUCCESS, STATUS_SUCCESS, "SUCCESS", null);
    }

    @Override
    public void run(ActionChain chain, Object object) {
        final RealActionChain realChain = (RealActionChain) chain;
        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            purchaseListener.queryProductListStart(productIds);
        }

        try {

            realChain.purchaseManager.queryProductList(realChain.getContext(), purchaseType, productIds, new PurchaseCallback<List<PurchaseProductDetails>>() {
                @Override
                public void onSuccess(List<PurchaseProductDetails> productDetails) {
                    onQueryProductListSuccess(realChain, productDetails);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(ACTION_NAME, "getSkuDetails onFailure statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    onQueryProductListFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> params) {
                    LogHelper.w(ACTION_NAME, "getSkuDetails onError statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    onQueryProductListFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    PurchaseListener purchaseListener = realChain.purchaseListener;
                    if (purchaseListener != null) {
                        // This code reaches only the listener; finished always gets -1 on cancel.
                        int errorCode = (purchaseType == 1) ? 20010 : 20011;
                        purchaseListener.queryProductListEnd(errorCode, "CANCEL", null);
                    }

                    realChain.finished(ACTION_NAME, STATUS_CANCEL, -1, "CANCEL", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            int errorCode = (purchaseType == 1) ? 20010 : 20011;
            if (purchaseListener != null) {
                purchaseListener.queryProductListEnd(errorCode, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, errorCode, e);
        }
    }
}

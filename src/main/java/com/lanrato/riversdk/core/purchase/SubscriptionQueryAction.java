/*
 * Finds the subscription product details for the chain's order, preferring cached copies, and
 * passes them to the next action. run first asks ProductCache by product id and proceeds at once
 * on a hit. On a miss, queryInventory asks the purchase manager. A failure or error is retried
 * once and then falls back to the context-based ProductCache lookup. The chain finishes with the
 * error only when that lookup also misses, and a successful query is written to the cache before
 * proceed.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.action.chain.RealActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.utils.ProductCache;

import java.util.Map;

/**
 * @Description 订阅query 异步对象
 */
public class SubscriptionQueryAction extends Action<Object, PurchaseResult<PurchaseProductDetails>> {


    public static final String NAME = "SubsQueryAction";
    /**
     * Counts retries for this action instance. onQueryFailure moves it from 0 to 1, nothing here
     * resets it, and its value is appended to the final error messages.
     */
    protected int retryTimes = 0;

    public SubscriptionQueryAction(String name) {
        super(name);
    }

    @Override
    public void run(final ActionChain chain, Object params) {
        LogHelper.i(NAME, "querySubsInventory params:" + StringUtils.toDebugString(params));
        final RealActionChain realChain = (RealActionChain) chain;
        if (realChain.listener != null) {
            realChain.listener.queryProductStart(realChain.orderInfo.getProductId());
        }

        // The one-argument get is the lookup that the log below calls memory. A hit skips the
        // purchase manager entirely.
        PurchaseProductDetails productDetails = ProductCache.get(realChain.orderInfo.getProductId());
        if (productDetails != null) {
            if (realChain.listener != null) {
                realChain.listener.queryProductEnd(1, "SUCCESS", productDetails);
            }
            LogHelper.i(NAME, "querySuccess get form memory productDetails=" + productDetails.toString());
            realChain.proceed(productDetails);
            return;
        }

        queryInventory(realChain);
    }

    private void queryInventory(final RealActionChain realChain) {
        try {
            realChain.purchaseManager.queryProductDetailsAsync(realChain.context(), realChain.orderInfo.getProductId(), new PurchaseCallback<PurchaseProductDetails>() {
                @Override
                public void onCancel() {
                    LogHelper.w(NAME, "subsQuery onCancel!!");
                    if (realChain.listener != null) {
                        realChain.listener.queryProductEnd(20011, "CANCEL", null);
                    }
                    // A cancel is not retried and does not fall back to the cache, unlike failure
                    // and error.
                    realChain.finished(NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    String logMsg = errorMsg + " retryTimes=" + retryTimes;
                    LogHelper.w(NAME, "querySubsInventory onFailure[" + realChain.orderInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + logMsg);
                    // onFailure and onError take the same path, and the otherParams from onError
                    // are dropped.
                    onQueryFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> otherParams) {
                    String logMsg = errorMsg + " retryTimes=" + retryTimes;
                    LogHelper.w(NAME, "querySubsInventory onError[" + realChain.orderInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + logMsg);
                    onQueryFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onSuccess(PurchaseProductDetails productDetails) {
                    LogHelper.w(NAME, "subsQuery onSuccess!!productDetails=" + StringUtils.toDebugString(productDetails));
                    onQuerySuccess(realChain, productDetails);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.queryProductEnd(20011, e.toString(), null);
            }
            exceptionCallback(realChain.context(), realChain, NAME, 20011, e);
        }
    }

    protected void onQueryFailure(final RealActionChain realChain, int statusCode, String errorMsg) {
        // 首次失败重试一次，之后尝试使用缓存的商品信息
        if (retryTimes == 0) {
            // Trace: the first failure sees 0, sets it to 1 and starts a fresh query with the same
            // callbacks. A second failure sees 1 and falls through to the cache, so an instance
            // retries at most once.
            retryTimes = retryTimes + 1;
            LogHelper.i(NAME, "subsQueryFailure retry again!!");
            queryInventory(realChain);
            return;
        }

        // This fallback uses the two-argument get, a different lookup from the one in run. A hit
        // is reported to the listener as success and the chain proceeds as if the query had
        // worked.
        PurchaseProductDetails productDetails = ProductCache.get(realChain.context(), realChain.orderInfo.getProductId());
        if (productDetails != null) {
            LogHelper.i(NAME, "subsQueryFailure use cache productDetails=" + productDetails.toString());
            if (realChain.listener != null) {
                realChain.listener.queryProductEnd(1, "SUCCESS", productDetails);
            }

            realChain.proceed(productDetails);
            return;
        }

        String errorMsgInfo = "[ code = " + statusCode + " ] " + errorMsg;

        LogHelper.w(NAME, "querySubsInventory onError msg = " + errorMsgInfo);
        if (realChain.listener != null) {
            realChain.listener.queryProductEnd(20011, errorMsg, null);
        }

        // The retry count is appended to the message, so after one retry an error text of timeout
        // arrives as timeout(1).
        realChain.finished(NAME, 0, statusCode, errorMsg + "(" + retryTimes + ")", null);
    }

    private void onQuerySuccess(final RealActionChain realChain, PurchaseProductDetails productDetails) {
        // A null result is not retried and does not consult the cache. It finishes the chain with
        // 20011.
        if (productDetails == null) {
            if (realChain.listener != null) {
                realChain.listener.queryProductEnd(20011, "query subs inventory error! productDetails is null", null);
            }
            LogHelper.w(NAME, "query subs inventory error! productDetails is null");
            realChain.finished(NAME, 0, 20011, "query subs inventory error! productDetails is null" + "(" + retryTimes + ")", null);
            return;
        }
        if (realChain.listener != null) {
            realChain.listener.queryProductEnd(1, "SUCCESS", productDetails);
        }

        LogHelper.i(NAME, "subsQuerySuccess retryTimes=" + retryTimes + " productDetails=" + productDetails.toString());

        // The details are written with the context-taking put, the counterpart of the get used by
        // the failure fallback.
        ProductCache.put(realChain.context(), realChain.orderInfo.getProductId(), productDetails);

        realChain.proceed(productDetails);
    }
}

/*
 * Looks up the details of the single product named in the chain parameters and passes them down
 * the chain. The in-memory cache is checked first. On a miss the purchase manager is queried, a
 * failed query is retried once, and if the retry also fails the file cache is tried before the
 * flow ends as failed. Details fetched fresh from the store are written to the file cache. The
 * optional listener hears each outcome through queryProductEnd, with STATUS_SUCCESS or 20010.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.action.chain.RealActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.utils.ProductCache;

import java.util.Map;

public class QueryAction extends Action<Object, PurchaseResult<PurchaseProductDetails>> {
    public static final String ACTION_NAME = "QueryAction";
    /**
     * Starts at 0 and is set to 1 before the single retry. It is never reset, and it is appended
     * to failure messages, for example "(1)".
     */
    protected int retryTimes;

    public QueryAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionChain chain, Object object) {
        LogHelper.i(ACTION_NAME, "queryInventory params:" + StringUtils.toLogString(object));
        // The cast gives access to the listener, parameters, purchase manager and context; any
        // other ActionChain fails here with ClassCastException.
        final RealActionChain realChain = (RealActionChain) chain;
        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            purchaseListener.queryProductStart(realChain.params.getProductId());
        }

        PurchaseProductDetails productDetails = ProductCache.getFromMemory(realChain.params.getProductId());

        // A memory hit skips both the store and the file cache, and it is not copied into the file
        // cache.
        if (productDetails != null) {
            if (purchaseListener != null) {
                purchaseListener.queryProductEnd(STATUS_SUCCESS, "SUCCESS", productDetails);
            }
            LogHelper.i(ACTION_NAME, "querySuccess get from memory productDetails=" + productDetails.toString());
            realChain.proceed(productDetails);
            return;
        }
        queryDetails(realChain);
    }

    private void queryDetails(final RealActionChain realChain) {
        try {
            // onFailure and onError both go to onQueryFailure, so they share the same retry and
            // file-cache fallback.
            realChain.purchaseManager.queryProductDetails(realChain.getContext(), realChain.params.getProductId(), new PurchaseCallback<PurchaseProductDetails>() {
                @Override
                public void onSuccess(PurchaseProductDetails productDetails) {
                    LogHelper.w(ACTION_NAME, "queryInventory onSuccess " + StringUtils.toLogString(productDetails));
                    onQuerySuccess(realChain, productDetails);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    String logMsg = errorMsg + " retryTimes=" + retryTimes;
                    LogHelper.w(ACTION_NAME, "queryInventory onFailure[" + realChain.params.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + logMsg);
                    onQueryFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> params) {
                    String logMsg = errorMsg + " retryTimes=" + retryTimes;
                    LogHelper.w(ACTION_NAME, "queryInventory onError[" + realChain.params.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + logMsg);
                    onQueryFailure(realChain, statusCode, errorMsg);
                }

                @Override
                public void onCancel() {
                    LogHelper.w(ACTION_NAME, "queryInventory onCancel[" + realChain.params.getProductId() + "]");
                    String statusDesc = "CANCEL";
                    PurchaseListener purchaseListener = realChain.purchaseListener;
                    if (purchaseListener != null) {
                        purchaseListener.queryProductEnd(20010, statusDesc, null);
                    }

                    // A cancel ends the flow with STATUS_CANCEL and code -1, with no retry and no
                    // cache fallback.
                    realChain.finished(ACTION_NAME, STATUS_CANCEL, -1, statusDesc, null);
                }
            });
        } catch (Exception e) {
            // An exception thrown while starting the query is not retried; it ends the flow as
            // STATUS_ERROR with 20010 through exceptionCallback.
            e.printStackTrace();
            PurchaseListener purchaseListener = realChain.purchaseListener;
            if (purchaseListener != null) {
                purchaseListener.queryProductEnd(20010, e.toString(), null);
            }
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20010, e);
        }
    }

    /**
     * 查询成功
     */
    protected void onQuerySuccess(RealActionChain realChain, PurchaseProductDetails productDetails) {

        // A success callback that carries null details counts as failure 20010 and is not retried.
        if (productDetails == null) {
            String statusDesc = "query inventory error! productDetails is null";
            LogHelper.w(ACTION_NAME, statusDesc);

            PurchaseListener purchaseListener = realChain.purchaseListener;
            if (purchaseListener != null) {
                purchaseListener.queryProductEnd(20010, statusDesc, null);
            }
            realChain.finished(ACTION_NAME, STATUS_FAILED, 20010, statusDesc + "(" + retryTimes + ")", null);
            return;
        }

        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            purchaseListener.queryProductEnd(STATUS_SUCCESS, "SUCCESS", productDetails);
        }
        LogHelper.i(ACTION_NAME, "querySuccess retryTimes=" + retryTimes + " productDetails=" + productDetails.toString());
        // Only details fetched from the store are written to the file cache, which onQueryFailure
        // reads back later.
        ProductCache.saveToFile(realChain.getContext(), realChain.params.getProductId(), productDetails);
        realChain.proceed(productDetails);
    }

    /**
     * 查询失败
     */
    protected void onQueryFailure(final RealActionChain realChain, int statusCode, String errorMsg) {

        // On the first failure retryTimes goes from 0 to 1 and the same query runs again; on the
        // second failure this branch is skipped.
        if (retryTimes == 0) {
            retryTimes++;
            LogHelper.i(ACTION_NAME, "queryFailure retry again!!");
            queryDetails(realChain);
            return;
        }
        PurchaseProductDetails productDetails;

        // A file-cache hit is reported as success and passed on like a fresh result.
        productDetails = ProductCache.getFromFile(realChain.getContext(), realChain.params.getProductId());
        if (productDetails != null) {
            LogHelper.i(ACTION_NAME, "queryFailure use file cache productDetails=" + productDetails.toString());

            PurchaseListener purchaseListener = realChain.purchaseListener;
            if (purchaseListener != null) {
                purchaseListener.queryProductEnd(STATUS_SUCCESS, "SUCCESS", productDetails);
            }

            realChain.proceed(productDetails);
            return;
        }

        String msg = "[ code = " + statusCode + " ] " + errorMsg;
        LogHelper.w(ACTION_NAME, "queryInventory onError msg = " + msg);

        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            purchaseListener.queryProductEnd(20010, errorMsg, null);
        }

        // Finishes with the store's own statusCode, while the listener was given 20010. For
        // example, statusCode 3 with "timeout" finishes as code 3 with the message "timeout(1)".
        realChain.finished(ACTION_NAME, STATUS_FAILED, statusCode, errorMsg + "(" + retryTimes + ")", null);
    }


}

/*
 * Queries the store for the chain's product and ends the chain with a Bundle result. The Bundle
 * holds the matching StorePurchaseData under "STORE_PURCHASE_DATA", or is empty when nothing
 * matches. Found and not found both finish with status 1 and "SUCCESS", so callers tell them apart
 * by the Bundle's content. It never calls proceed and calls no listener hooks. Cancel, error and
 * failure end the chain with statuses -1, 2 and 0.
 */
package com.lanrato.riversdk.core.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

@Deprecated
public class CheckSpecificPurchaseAction extends Action<Object, PurchaseResult<Bundle>> {
    /**
     * The tag given to finished and to the logs; it does not depend on the name passed to the
     * constructor.
     */
    public static final String NAME = "CheckSpectificPurchaseAction";

    /**
     * run sets this before the query and the callback reads it later. A second run on the same
     * instance before the callback arrives would overwrite it.
     */
    private String productId;

    public CheckSpecificPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionChain actionChain, final Object initParams) {
        LogHelper.i(NAME, "querySpectificPurchase object=" + StringUtils.stringify(initParams));

        final ActionChain realChain = (ActionChain)actionChain;
        productId = realChain.purchaseInfo.getProductId();
        try {
            realChain.purchaseHandler.queryPurchases(realChain.getContext(), realChain.purchaseInfo.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {
                 @Override
                 public void onSuccess(List<StorePurchaseData> storePurchaseDataList) {
                     LogHelper.i(NAME, "querySpectificPurchase onSuccess!!! storePurchaseDataList=" + StringUtils.stringify((Object) storePurchaseDataList));
                     handleQueryResult(realChain, storePurchaseDataList, initParams);
                 }

                 @Override
                 public void onCancel() {
                     LogHelper.w(NAME, "querySpectificPurchase onCancel!!!");
                     realChain.finished(NAME, -1, -1, "CANCEL", null);
                 }

                 @Override
                 public void onError(int errorCode, String errorMsg, Map<String, Object> extMap) {
                     LogHelper.e(NAME, "querySpectificPurchase error = "+errorMsg);
                     realChain.finished(NAME, 2, errorCode, errorMsg, extMap);
                 }

                 @Override
                 public void onFailure(int errorCode, String errorMsg) {
                     LogHelper.e(NAME, "querySpectificPurchase error = "+errorMsg);
                     realChain.finished(NAME, 0, errorCode, errorMsg, null);
                 }
             }
            );
        } catch (Exception e) {
            e.printStackTrace();
            // A synchronous throw is reported with 20009 through exceptionCallback.
            exceptionCallback(realChain.getContext(), realChain, NAME, 20009, e);
        }
    }

    private void handleQueryResult(ActionChain realChain, List<StorePurchaseData> storePurchaseDatas,
                                   Object initParams) {
        LogHelper.i(NAME, "querySpectificPurchase success!!!storePurchaseDatas=" + StringUtils.stringify((Object) storePurchaseDatas));
        // The product id goes into the log line for the empty case only.
        String message = "you have not purchased the product. id=" + productId;

        String infoMessage = message;
        Bundle bundle = new Bundle();
        if (storePurchaseDatas == null || storePurchaseDatas.size() == 0) {
            LogHelper.w(NAME, infoMessage);
            finishWithBundle(realChain, infoMessage, bundle);
        } else {
            // Every match writes to the same key, so the last match in list order wins. With no
            // match the Bundle stays empty, yet the outcome is still "SUCCESS".
            for (StorePurchaseData purchase : storePurchaseDatas) {
                if (purchase.getProductId().equals(productId)) {
                    bundle.putSerializable("STORE_PURCHASE_DATA", purchase);
                }
            }
            infoMessage = "SUCCESS";
            finishWithBundle(realChain, infoMessage, bundle);
        }
    }

    private void finishWithBundle(ActionChain realChain, String message, Bundle bundle) {
        // Result code, message and finished status are fixed at 1 and "SUCCESS" whatever was
        // found.
        setPurchaseResult(new PurchaseResult<>(
                1,
                1,
                "SUCCESS",
                true,
                bundle
        ));
        realChain.finished(NAME, 1, 1, "SUCCESS", null);
    }
}

/*
 * Asks the purchase manager for the store purchases of the product in the chain parameters. On
 * success the chain's optional ChainConfig picks a mode from the parameters and the purchase list.
 * A nonzero mode hands control and the list to ChainConfig.execute. A zero mode reports the list
 * to the listener, stores it as this step's result and ends the flow with STATUS_SUCCESS. Failure,
 * error, cancel and a thrown exception each notify the listener with 20009 and end the flow.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.action.chain.RealActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.ChainConfig;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * 查询商店内的订单
 */
public class QueryPurchasesAction extends Action<Object, PurchaseResult<List<StorePurchaseData>>> {

    public static final String ACTION_NAME = "QueryPurchasesAction";


    public QueryPurchasesAction(String name) {
        super(name);
    }


    private void onQueryPurchasesSuccess(RealActionChain realChain, List<StorePurchaseData> storePurchaseDatas, Object object) {
        //----过滤订单合法性------
        int canNextStepCode = 0;
        ChainConfig chainConfig = realChain.chainConfig;
        // 0 means no special handling, and a missing ChainConfig always yields 0.
        if (chainConfig == null) {
            canNextStepCode = 0;
        } else {
            canNextStepCode = chainConfig.decideMode(realChain.params, storePurchaseDatas);
        }

        if (canNextStepCode != 0) {
            // No queryPurchaseEnd is sent and finished is not called here; ending or continuing
            // the flow is left to execute.
            realChain.chainConfig.execute(canNextStepCode, realChain, storePurchaseDatas);
            return;
        }
        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            purchaseListener.queryPurchaseEnd(STATUS_SUCCESS, "SUCCESS", storePurchaseDatas);
        }

        //构建本action 通用返回结果
        setPurchaseResult(new PurchaseResult<>(STATUS_SUCCESS, STATUS_SUCCESS, "SUCCESS", true, storePurchaseDatas));
        realChain.finished(ACTION_NAME, STATUS_SUCCESS, STATUS_SUCCESS, "SUCCESS", null);
    }


    @Override
    public void run(ActionChain chain, final Object object) {

        final RealActionChain realChain = (RealActionChain) chain;
        PurchaseListener purchaseListener = realChain.purchaseListener;
        if (purchaseListener != null) {
            purchaseListener.queryPurchaseStart(realChain.params);
        }

        try {
            realChain.purchaseManager.queryPurchases(realChain.getContext(), realChain.params.getProductId(), new PurchaseCallback<List<StorePurchaseData>>() {

                @Override
                public void onSuccess(List<StorePurchaseData> storePurchaseData) {
                    onQueryPurchasesSuccess(realChain, storePurchaseData, object);
                }

                @Override
                public void onFailure(int statusCode, String statusDesc) {
                    // failed
                    LogHelper.e(ACTION_NAME, "queryPurchase error = " + statusDesc);
                    PurchaseListener purchaseListener = realChain.purchaseListener;
                    if (purchaseListener != null) {
                        purchaseListener.queryPurchaseEnd(20009, statusDesc, null);
                    }
                    // onFailure ends as STATUS_FAILED with the store's code, whereas onError ends
                    // as STATUS_ERROR and forwards its params map.
                    realChain.finished(ACTION_NAME, STATUS_FAILED, statusCode, statusDesc, null);
                }

                @Override
                public void onError(int errorCode, String statusDesc, Map<String, Object> params) {
                    LogHelper.e(ACTION_NAME, "queryPurchase error = " + statusDesc);
                    PurchaseListener purchaseListener = realChain.purchaseListener;
                    if (purchaseListener != null) {
                        purchaseListener.queryPurchaseEnd(20009, statusDesc, null);
                    }
                    realChain.finished(ACTION_NAME, STATUS_ERROR, errorCode, statusDesc, params);
                }

                @Override
                public void onCancel() {
                    PurchaseListener purchaseListener = realChain.purchaseListener;
                    if (purchaseListener != null) {
                        purchaseListener.queryPurchaseEnd(20009, "CANCEL", null);
                    }
                    // A cancel ends the flow with STATUS_CANCEL and code -1.
                    realChain.finished(ACTION_NAME, STATUS_CANCEL, -1, "CANCEL", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (purchaseListener != null) {
                purchaseListener.queryPurchaseEnd(20009, e.toString(), null);
            }
            // An exception thrown while starting the query ends the flow as STATUS_ERROR with
            // 20009.
            exceptionCallback(realChain.getContext(), realChain, ACTION_NAME, 20009, e);
        }
    }
}

/*
 * Consumes one store purchase through the chain's purchase manager and reports the outcome first
 * to the chain's optional listener and then to the chain. run casts the chain to RealActionChain,
 * announces acknowledgeStart and passes the purchase to consumeStorePurchase. Each of the four
 * callback branches calls acknowledgeEnd before finished, so the listener hears the result before
 * the chain is told. Only the success branch stores a PurchaseResult, and only that branch sets
 * consume status 1 on the returned purchase.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.action.chain.RealActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * @Description 确认订单异步对象
 */
public class AcknowledgeAction extends Action<StorePurchaseData, PurchaseResult<StorePurchaseData>> {

    public static final String NAME = "AcknowledgeAction";

    /**
     * The inherited setter marks the action as not cancelable when it is built, before any run.
     */
    public AcknowledgeAction(String name) {
        super(name);
        setActionCancelable(false);
    }

    @Override
    public void run(final ActionChain chain, final StorePurchaseData originPurchase) {
        LogHelper.i(name, "acknowledgeAsyn purchase=" + StringUtils.toDebugString(originPurchase));
        final RealActionChain realChain = (RealActionChain) chain;

        // acknowledgeStart fires before the null check, so a null purchase gives the listener a
        // start event followed at once by an end event with 20045.
        if (realChain.listener != null) {
            realChain.listener.acknowledgeStart(originPurchase);
        }

        if (originPurchase == null) {
            LogHelper.w(name, "acknowledgeAsyn error! the purchase is null!");

            if (realChain.listener != null) {
                realChain.listener.acknowledgeEnd(20045, "acknowledgeAsyn error! the purchase is null!", null);
            }
            // The second argument to finished follows one pattern in every branch of this class: 0
            // here and on failure, -1 on cancel, 2 on error and 1 on success.
            realChain.finished(name, 0, 20045, "acknowledgeAsyn error! the purchase is null!", null);
            return;
        }
        try {
            realChain.purchaseManager.consumeStorePurchase(realChain.context(), originPurchase, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onCancel() {
                    LogHelper.w(name, "acknowledgeAsyn cancel!");
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(20045, "CANCEL", originPurchase);
                    }
                    realChain.finished(name, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.w(name, "acknowledgeAsyn error! code=" + statusCode + " errorMsg=" + errorMsg);
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(20045, errorMsg, originPurchase);
                    }
                    realChain.finished(name, 0, statusCode, errorMsg, null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> otherParams) {
                    LogHelper.w(name, "acknowledgeAsyn error! code=" + statusCode + " errorMsg=" + errorMsg);
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(20045, errorMsg, originPurchase);
                    }
                    realChain.finished(name, 2, statusCode, errorMsg, otherParams);
                }

                @Override
                public void onSuccess(StorePurchaseData purchase) {
                    LogHelper.i(name, "acknowledge success!!");
                    LogHelper.i(name, purchase);
                    if (realChain.listener != null) {
                        realChain.listener.acknowledgeEnd(1, "SUCCESS", originPurchase);
                    }

                    // The returned purchase may be null. Only a non-null one is marked with status
                    // 1, and the stored result carries that same object either way.
                    if (purchase != null) {
                        purchase.setConsumeStatus(1);
                    }


                    setPurchaseResult(new PurchaseResult<>(1, 1, "SUCCESS", true, purchase));
                    realChain.finished(name, 1, 1, "SUCCESS", null);

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.acknowledgeEnd(20045, e.toString(), originPurchase);
            }
            // An exception thrown while the consume call is being started is handled here with
            // 20045, after the listener has been told.
            exceptionCallback(realChain.context(), realChain, name, 20045, e, null);
        }
    }
}

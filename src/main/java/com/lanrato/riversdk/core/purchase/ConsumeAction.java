/*
 * Consumes one store purchase through the chain's purchase handler, with consumeStart and
 * consumeEnd listener calls around it. On success it sets a result holding the handler's returned
 * data. A null input ends the chain with status 0 and code 20040 without calling the handler.
 * Cancel, error and failure end the chain with statuses -1, 2 and 0. Each non-success path gives
 * consumeEnd the code 20040, while finished gets the store's own code.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public class ConsumeAction extends Action<StorePurchaseData, PurchaseResult<StorePurchaseData>> {
    public static final String NAME = "ConsumeAction";

    public ConsumeAction(String name){
        super(name);
        // Every instance is made non-cancelable when it is built.
        setActionCancelable(false);
    }

    @Override
    public void run(ActionChain chain, final StorePurchaseData purchase) {
        LogHelper.i(name, "comsumeAsyn purchase=" + StringUtils.stringify(purchase));
        final ActionChain actionChain = (ActionChain) chain;
        if(actionChain.listener != null) {
            // consumeStart fires before the null check, so a null purchase still produces a start
            // followed by consumeEnd with 20040.
            actionChain.listener.consumeStart(purchase);
        }
        if (purchase == null) {
            LogHelper.w(name, "comsumeAsyn error! the purchase is null!");
            if(actionChain.listener != null) {
                actionChain.listener.consumeEnd(20040, "comsumeAsyn error! the purchase is null!", null);
            }
            actionChain.finished(name, 0, 20040, "comsumeAsyn error! the purchase is null!", null);
        } else {
            try {
                actionChain.purchaseHandler.consumePurchase(actionChain.getContext(), purchase, new PurchaseCallback<StorePurchaseData>() {
                    @Override
                    public void onSuccess(StorePurchaseData storePurchaseData) {
                        LogHelper.i(name, "consume success!!");
                        LogHelper.i(name, storePurchaseData);

                        if(actionChain.listener != null) {
                            // consumeEnd receives the input purchase, while the result holds the
                            // object the handler returned; these may differ.
                            actionChain.listener.consumeEnd(1, "SUCCESS", purchase);
                        }
                        if(storePurchaseData != null) {
                            // The consume status is set to 1 only when the handler returned data;
                            // otherwise the result carries null.
                            storePurchaseData.setConsumeStatus(1);
                        }

                        setPurchaseResult(new PurchaseResult<>(
                                1,
                                1,
                                "SUCCESS",
                                true,
                                storePurchaseData
                        ));

                        // Success finishes with status 1 and code 1, after the result is set.
                        actionChain.finished(name, 1, 1, "SUCCESS", null);
                    }

                    @Override
                    public void onCancel() {
                        LogHelper.w(name, "comsumeAsyn cancel!");

                        if(actionChain.listener != null) {
                            actionChain.listener.consumeEnd(20040, "CANCEL", purchase);
                        }

                        actionChain.finished(name, -1, -1, "CANCEL", null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg, Map<String, Object> extMap) {
                        LogHelper.w(name, "comsumeAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                        if(actionChain.listener != null) {
                            actionChain.listener.consumeEnd(20040, errorMsg, purchase);
                        }

                        // finished gets the store's errorCode and extMap, while the listener above
                        // was given 20040.
                        actionChain.finished(name, 2, errorCode, errorMsg, extMap);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMsg) {
                        LogHelper.w(name, "comsumeAsyn error! code=" + errorCode + " errorMsg=" + errorMsg);
                        if(actionChain.listener != null) {
                            actionChain.listener.consumeEnd(20040, errorMsg, purchase);
                        }

                        actionChain.finished(name, 0, errorCode, errorMsg, null);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                if(actionChain.listener != null) {
                    actionChain.listener.consumeEnd(20040, e.toString(), purchase);
                }
                // A synchronous throw is reported with 20040 through the exceptionCallback
                // overload that takes an extra argument, passed here as null.
                exceptionCallback(actionChain.getContext(), actionChain, name, 20040, e, null);
            }
        }
    }
}

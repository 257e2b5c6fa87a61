/*
 * Launches the store purchase flow for an order through chain.purchaseHandler and turns its
 * outcome into listener and chain calls. run sends inAppPurchaseStart, rejects a null order, casts
 * the chain context to an Activity and calls purchaseProduct. Only the success path stores a
 * purchase result. There the returned StorePurchaseData is time-stamped and, if the store left its
 * developer payload empty, takes the order's payload before it is passed on. Cancel, failure and
 * error finish the chain with statuses -1, 0 and 2.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

public class InAppPurchaseAction extends Action<OrderInfo, PurchaseResult<StorePurchaseData>> {

    public static final String ACTION_NAME = "InAppPurchaseAction";

    public InAppPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionChain actionChain, final OrderInfo orderInfo) {
        LogHelper.i(ACTION_NAME, "launchPurchaseFlow orderInfo:" + StringUtils.objectToString(orderInfo));

        final ActionChain chain = actionChain;
        // Listener Callback
        PurchaseListener listener = chain.listener;
        if (listener != null) {
            // Called before the null check, so the listener can receive null.
            listener.inAppPurchaseStart(orderInfo);
        }

        // A null order finishes the chain with status 0 and code 20030, and the purchase flow is
        // not started.
        if (null == orderInfo) {
            LogHelper.e(ACTION_NAME, "launchPurchaseFlow error! orderId is null!");
            // Listener Callback
            if (listener != null) {
                listener.inAppPurchaseEnd(20030, "launchPurchaseFlow error! orderId is null!", null);
            }
            // purchase callback
            chain.finished(ACTION_NAME, 0, 20030, "launchPurchaseFlow error! orderId is null!", null);
            return;
        }

        try {
            Activity mActivity = (Activity) chain.getContext();
            // orderInfo is final so that the success callback can read its developer payload.
            chain.purchaseHandler.purchaseProduct(mActivity, orderInfo,
                    new PurchaseCallback<StorePurchaseData> () {
                        @Override
                        public void onCancel() {
                            LogHelper.w(ACTION_NAME, "purchase onCancel!!");
                            if (null != chain.listener) {
                                chain.listener.inAppPurchaseEnd(20030, "CANCEL", null);
                            }
                            // Cancel uses -1 for both status and code.
                            chain.finished(ACTION_NAME, -1, -1, "CANCEL", null);
                        }

                        @Override
                        public void onFailure(int errorCode, String errorMsg) {
                            // chain.purchaseInfo must be non-null here, or getProductId throws
                            // inside the callback.
                            LogHelper.w(ACTION_NAME, "purchase onFailure[" + chain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                            if (chain.listener != null) {
                                chain.listener.inAppPurchaseEnd(20030, errorMsg, null);
                            }
                            // The listener always receives 20030, while the chain receives the
                            // store's own errorCode.
                            chain.finished(ACTION_NAME, 0, errorCode, errorMsg, null);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
                            LogHelper.w(ACTION_NAME, "purchase onError[" + chain.purchaseInfo.getProductId() + "] statusCode = " + errorCode + " errorMsg = " + errorMsg);
                            if (chain.listener != null) {
                                chain.listener.inAppPurchaseEnd(20030, errorMsg, null);
                            }
                            // Errors finish with status 2, but ext is not forwarded and null is
                            // passed instead.
                            chain.finished(ACTION_NAME, 2, errorCode, errorMsg, null);
                        }

                        @Override
                        public void onSuccess(StorePurchaseData purchase) {
                            LogHelper.i(ACTION_NAME, "purchase onSuccess purchase=" + StringUtils.objectToString(purchase));
                            // Stamped with the current milliseconds as a decimal string before the
                            // listener or the result sees the purchase.
                            purchase.setTimestamp(String.valueOf(System.currentTimeMillis()));
                            // A payload the store returned is kept; only one StringUtils.isEmpty
                            // reports as empty is replaced by the order's payload.
                            if(StringUtils.isEmpty(purchase.getDeveloperPayload())){
                                purchase.setDeveloperPayload(orderInfo.getDeveloperPayload());
                            }
                            if (null != chain.listener) {
                                chain.listener.inAppPurchaseEnd(1, "SUCCESS", purchase);
                            }

                            InAppPurchaseAction.this.setPurchaseResult(new PurchaseResult(1, 1, "SUCCESS", true, purchase));

                            chain.finished(ACTION_NAME, 1, 1, "SUCCESS", null);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            if (chain.listener != null) {
                chain.listener.inAppPurchaseEnd(20030, e.toString(), null);
            }
            // Anything thrown on this thread while the flow is being started, including a
            // non-Activity context, is reported with code 20030.
            exceptionCallback(chain.getContext(), chain, ACTION_NAME, 20030, e, null);
        }
    }

}

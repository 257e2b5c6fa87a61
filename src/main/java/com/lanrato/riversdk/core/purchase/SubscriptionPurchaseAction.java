/*
 * Starts the subscription purchase flow for an order and reports the result to the chain's
 * listener and then to the chain. run checks that the order is present, casts the chain's context
 * to an Activity, and passes both to purchaseSubscription. Every callback branch ends by calling
 * finished, and this action never calls proceed.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.action.chain.RealActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.Map;

/**
 * @Description 订阅购买异步对象
 */
public class SubscriptionPurchaseAction extends Action<OrderInfo, PurchaseResult<StorePurchaseData>> {


    public static final String NAME = "SubsPurchaseAction";

    public SubscriptionPurchaseAction(String name) {
        super(name);
    }

    @Override
    public void run(final ActionChain chain, OrderInfo orderInfo) {
        LogHelper.i(NAME, "launchSubscriptionPurchaseFlow orderInfo:" + StringUtils.toDebugString(orderInfo));
        final RealActionChain realChain = (RealActionChain) chain;

        // inAppPurchaseStart fires before the null check, so a null order gives the listener a
        // start event followed at once by an end event with 20031.
        if (realChain.listener != null) {
            realChain.listener.inAppPurchaseStart(orderInfo);
        }

        if (orderInfo == null) {
            LogHelper.e(NAME, "launchSubscriptionPurchaseFlow error! orderId is null!");
            if (realChain.listener != null) {
                realChain.listener.inAppPurchaseEnd(20031, "launchSubscriptionPurchaseFlow error! orderId is null!", null);
            }
            realChain.finished(NAME, 0, 20031, "launchSubscriptionPurchaseFlow error! orderId is null!", null);
            return;
        }
        try {
            // The context must be an Activity. Any other type throws ClassCastException, which the
            // catch below hands to exceptionCallback with 20031.
            Activity activity = (Activity) realChain.context();
            realChain.purchaseManager.purchaseSubscription(activity, orderInfo, new PurchaseCallback<StorePurchaseData>() {
                @Override
                public void onCancel() {
                    LogHelper.w(NAME, "subsPurchase onCancel!!");
                    if (realChain.listener != null) {
                        realChain.listener.inAppPurchaseEnd(20031, "CANCEL", null);
                    }
                    realChain.finished(NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    // These log lines take the product id from the chain's own order, not from the
                    // orderInfo argument passed to run.
                    LogHelper.w(NAME, "subsPurchase onFailure[" + realChain.orderInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (realChain.listener != null) {
                        realChain.listener.inAppPurchaseEnd(20031, errorMsg, null);
                    }
                    realChain.finished(NAME, 0, statusCode, errorMsg, null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> otherParams) {
                    LogHelper.w(NAME, "subsPurchase onError[" + realChain.orderInfo.getProductId() + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                    if (realChain.listener != null) {
                        realChain.listener.inAppPurchaseEnd(20031, errorMsg, null);
                    }
                    realChain.finished(NAME, 2, statusCode, errorMsg, otherParams);
                }

                @Override
                public void onSuccess(StorePurchaseData data) {

                    // Only this branch gives the listener the purchase data; the other branches
                    // pass null. The same data is stored as the action's result before the chain
                    // is finished with 1.
                    LogHelper.w(NAME, "subsPurchase onSuccess!!!! purchase=" + StringUtils.toDebugString(data));
                    if (realChain.listener != null) {
                        realChain.listener.inAppPurchaseEnd(1, "SUCCESS", data);
                    }
                    setPurchaseResult(new PurchaseResult<StorePurchaseData>(1, 1, "SUCCESS", true, data));
                    realChain.finished(NAME, 1, 1, "SUCCESS", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.inAppPurchaseEnd(20031, e.toString(), null);
            }
            // This uses the exceptionCallback overload with a trailing null argument, the same one
            // the single-purchase acknowledge action uses.
            exceptionCallback(realChain.context(), realChain, NAME, 20031, e, null);
        }

    }
}

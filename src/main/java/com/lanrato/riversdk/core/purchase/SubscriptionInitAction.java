/*
 * Asks the purchase manager whether subscriptions are available before the rest of the chain runs.
 * run announces initStart and calls checkAvailability. The callback reports initEnd to the
 * listener, then either hands the original params to the next action through proceed or ends the
 * chain with finished.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.action.chain.RealActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.Map;

/**
 * @Description 订阅init 异步对象
 */
public class SubscriptionInitAction extends Action<Object, PurchaseResult<Integer>> {


    public static final String NAME = "SubsInitAction";

    public SubscriptionInitAction(String name) {
        super(name);
    }

    @Override
    public void run(final ActionChain chain, final Object params) {
        LogHelper.i(NAME, "subsInit params:" + StringUtils.toDebugString(params));
        final RealActionChain realChain = (RealActionChain) chain;

        // Every listener call in this class passes realChain.orderInfo rather than params, so the
        // listener always receives the chain's order whatever run was given.
        if (realChain.listener != null) {
            realChain.listener.initStart(realChain.orderInfo);
        }
        try {
            realChain.purchaseManager.checkAvailability(realChain.context(), new PurchaseCallback<Integer>() {
                @Override
                public void onCancel() {
                    LogHelper.w(NAME, "isSubscriptionsSupported onCancel");
                    if (realChain.listener != null) {
                        realChain.listener.initEnd(20000, "CANCEL", realChain.orderInfo);
                    }
                    realChain.finished(NAME, -1, -1, "CANCEL", null);
                }

                @Override
                public void onFailure(int statusCode, String errorMsg) {
                    LogHelper.e(NAME, "isSubscriptionsSupported onFailure code:" + statusCode + " msg:" + errorMsg);
                    if (realChain.listener != null) {
                        realChain.listener.initEnd(20000, errorMsg, realChain.orderInfo);
                    }
                    realChain.finished(NAME, 0, statusCode, errorMsg, null);
                }

                @Override
                public void onError(int statusCode, String errorMsg, Map<String, Object> otherParams) {
                    LogHelper.e(NAME, "isSubscriptionsSupported onError code:" + statusCode + " msg:" + errorMsg);
                    if (realChain.listener != null) {
                        realChain.listener.initEnd(20000, errorMsg, realChain.orderInfo);
                    }
                    realChain.finished(NAME, 2, statusCode, errorMsg, otherParams);
                }

                @Override
                public void onSuccess(Integer responseCode) {
                    // initEnd reports success as soon as the check answers, before the response
                    // code is examined, so the listener gets 1 even when the chain then finishes
                    // with 20000.
                    if (realChain.listener != null) {
                        realChain.listener.initEnd(1, "SUCCESS", realChain.orderInfo);
                    }
                    // Only response code 1 continues the chain, passing params through unchanged.
                    // Any other code finishes the chain with 20000 and a message loaded by its
                    // string resource key.
                    if (responseCode == 1) {
                        realChain.proceed(params);
                    } else {
                        String errorMsg = ResourceUtils.getString(realChain.context(), "r1_gp_subscriptions_are_not_available");
                        realChain.finished(NAME, 0, 20000, errorMsg, null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            if (realChain.listener != null) {
                realChain.listener.initEnd(20000, e.toString(), realChain.orderInfo);
            }
            exceptionCallback(realChain.context(), realChain, NAME, 20000, e);
        }
    }
}

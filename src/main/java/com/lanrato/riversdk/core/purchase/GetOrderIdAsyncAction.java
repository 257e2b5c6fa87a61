/*
 * Requests an order id in the background without holding up the purchase. run notifies the
 * listener, schedules a request on the ExecutorUtils executor and proceeds the chain at once. The
 * server callback reports the end of the request to the listener. On success it stores a
 * PurchaseResult on this action and calls finished, so the chain can update its cached order. On
 * error it schedules another request with a retry count in the ext bundle, until the counter
 * passes MAX_RETRIES; the counter is touched from the caller and from executor tasks.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.Action;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;

import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 异步获取订单号
 */
public class GetOrderIdAsyncAction extends Action<Object, PurchaseResult<OrderInfo>> {

    public static final String NAME = "GetOrderIdAsyncAction";

    private static final int MAX_RETRIES = 3;
    /**
     * Counts the requests this action instance has scheduled, including the first.
     */
    private AtomicInteger retryCount = new AtomicInteger(0);

    public GetOrderIdAsyncAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionChain chain, final Object params) {
        LogHelper.i(NAME, "getSDKOrderId productDetails:" + StringUtils.objectToString(params));
        //Start
        final ActionChain realChain = chain;
        // Product details are built from the purchase info; params are only logged.
        final PurchaseProductDetails productDetails = new PurchaseProductDetails(realChain.purchaseAction.getPurchaseInfo());
        realChain.listener.getOrderIdStart(realChain.purchaseInfo, productDetails);

        try {
            // The first request has no ext bundle. An exception while scheduling ends the order-id
            // phase with 20021, but the purchase still proceeds.
            scheduleRetry(realChain.getContext(), realChain, productDetails, null);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.exception(NAME, e);
            //End (Failed)
            realChain.listener.getOrderIdEnd(20021, e.toString(), null);
        }

        // The flow continues without waiting, so the order id may arrive after later steps have
        // started.
        realChain.proceed(params);
    }

    private void scheduleRetry(final Context context, final ActionChain chain,
                               final PurchaseProductDetails details, final Bundle ext) {
        // Checked before incrementing: counts 0 to 3 pass, so at most four requests are scheduled
        // per instance.
        if (retryCount.get() > MAX_RETRIES) {
            return;
        }
        retryCount.getAndIncrement();
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                requestOrderId(context, chain, details, ext);
            }
        });
    }

    private void requestOrderId(final Context context, final ActionChain chain,
                                final PurchaseProductDetails details, Bundle ext) {
        Activity activity = null;
        // The server call receives an Activity only when the chain's context is one; otherwise it
        // receives null.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        chain.serverAction.getSDKOrderId(activity, chain.purchaseInfo, details, ext, new PurchaseCallback<OrderInfo>() {

            // Failure and cancel below end the order-id phase with 20021 and do not retry.
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                LogHelper.w(NAME, "getOrderIdAsync onFailure[" + details.toString()
                        + "] statusCode = " + statusCode + " errorMsg = " + errorMsg);
                // 获取订单号失败
                chain.listener.getOrderIdEnd(20021, errorMsg, null);
            }

            @Override
            public void onCancel() {
                LogHelper.i(NAME, "getOrderIdAsync onCancel");
                chain.listener.getOrderIdEnd(20021, "CANCEL", null);
            }

            @Override
            public void onError(int errorCode, String errorMsg, Map<String, Object> ext) {
                LogHelper.w(NAME, "getOrderIdAsync onError code=" + errorCode + " msg=" + errorMsg + " retryTime=" + retryCount);
                // The 20020 end is sent only when the counter reads exactly 3. retryWithCount runs
                // on every error, and scheduleRetry decides whether another request goes out.
                if (retryCount.get() == MAX_RETRIES) {
                    chain.listener.getOrderIdEnd(20020, errorMsg, null);
                }
                retryWithCount(context, chain, details, errorMsg);
            }

            @Override
            public void onSuccess(OrderInfo orderInfo) {
                LogHelper.i(NAME, "getOrderIdAsync onSuccess orderInfo=" + StringUtils.objectToString(orderInfo));
                //重置返回结果时间
                orderInfo.setResultTime(String.valueOf(System.currentTimeMillis()));
                // 设置获取订单号的结果
                chain.listener.getOrderIdEnd(1, "SUCCESS", orderInfo);
                // Stored before finished because the chain reads this action's result to decide
                // the step's outcome; without it the chain would report a failure.
                GetOrderIdAsyncAction.this.setPurchaseResult(
                        new PurchaseResult<>(1, 1,
                                "SUCCESS", true, orderInfo));
                // currentIndex - 1 of the chain given to run is this action, so finished routes to
                // the chain's handling for this step's name.
                chain.finished(NAME, 1, 1, "SUCCESS", null);
            }
        });
    }

    private void retryWithCount(Context context, ActionChain realChain,
                                PurchaseProductDetails productDetails, String msg) {
        Bundle bundle = new Bundle();
        // ext carries the number of requests made so far, e.g. "1" after the first one fails.
        bundle.putString("retry", String.valueOf(retryCount.get()));
        scheduleRetry(context, realChain, productDetails, bundle);
    }
}

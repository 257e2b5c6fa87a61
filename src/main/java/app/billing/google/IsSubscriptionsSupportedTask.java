/*
 * Checks synchronously whether the connected client supports subscriptions and reports 1 on
 * success. Failures use code 10003; a retryable response code resubmits this task through
 * BillingManager.retryIfNeeded, which reconnects if needed, before any failure is reported. A null
 * client or null result fails without retry.
 */
package app.billing.google;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;

/**
 * 判断订阅是否支持
 * listener 通过Google官方的listener，回调onBillingSetupFinished，也就是google结束后，再执行
 */
class IsSubscriptionsSupportedTask extends BillingManager.BillingTask {
    private final PurchaseCallback listener;
    private final BillingManager billingManager;

    IsSubscriptionsSupportedTask(BillingManager billingManager, String tag, PurchaseCallback listener) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.listener = listener;
    }

    @Override
    public void run() {
        if (null == billingManager.billingClient) {
            LogHelper.e("BillingManagerV3", "isSubscriptionsSupported billingClient is null!");
            listener.onFailure(10003, billingManager.getResourceString("r1_gp_init_exception"));
            return;
        }

        // Called from run after connection setup, so the answer reflects the current connection.
        BillingResult result = billingManager.billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (result == null) {
            LogHelper.e("BillingManagerV3", "isSubscriptionsSupported return billingResult is null!!!");
            listener.onFailure(10003, billingManager.getResourceString("r1_gp_init_exception"));
            return;
        }

        LogHelper.w("BillingManagerV3", "isSubscriptionsSupported response: " + result.getResponseCode() + " msg:" + result.getDebugMessage());

        // Only OK counts as supported; any other code is a failure or a retry.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            listener.onSuccess(1);
        } else {
            // Uses only BillingError.describe, not Play's debug message, e.g. "[code]:" plus that
            // description.
            String msg = BillingError.describe(result.getResponseCode());
            msg = "[" + result.getResponseCode() + "]:" + msg;
            LogHelper.e("BillingManagerV3", "isSubscriptionsSupported failed!!! msg=" + msg);
            // try again
            if (billingManager.retryIfNeeded(this, result)) {
                return;
            }
            listener.onFailure(10003, msg);
        }
    }
}

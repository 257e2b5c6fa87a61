/*
 * Converts the connection setup result, delivered through params, into the init callback: 1 on an
 * OK setup, or code 10003 with a described message after any retries allowed for retryable codes
 * are used up.
 */
package app.billing.google;

import com.android.billingclient.api.BillingResult;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;

/**
 * 连接google服务器
 */
class StartConnectionTask extends BillingManager.BillingTask {
    private final PurchaseCallback listener;
    private final BillingManager billingManager;

    StartConnectionTask(BillingManager billingManager, String tag, PurchaseCallback listener) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.listener = listener;
    }

    @Override
    public void run() { // 参数传递为 params
        // params is null when the task runs without a setup callback, for example when
        // startServiceConnection found no client.
        if (this.params == null) {
            LogHelper.e("BillingManagerV3", "startServiceConnection billingResult is null!!!");
            listener.onFailure(10003, billingManager.getResourceString("r1_gp_init_exception"));
            return;
        }

        BillingResult result = (BillingResult) this.params;

        if (billingManager.isResultOk(result)) {
            LogHelper.e("BillingManagerV3", "startServiceConnection success!!!");
            listener.onSuccess(1);
        } else {
            // The message uses BillingError.describe only, prefixed with the response code.
            String msg = BillingError.describe(result.getResponseCode());
            msg = "[" + result.getResponseCode() + "]:" + msg;
            LogHelper.e("BillingManagerV3", "startServiceConnection failed!!! msg=" + msg);
            // try again
            if (billingManager.retryIfNeeded(this, result)) {
                return;
            }
            listener.onFailure(10003, msg);
        }
    }
}

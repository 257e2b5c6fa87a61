/*
 * Receives the Play Billing consume result for a single purchase and forwards it, with the
 * purchase and caller's callback, to BillingManager.onConsumeSingleFinished, which retries
 * retryable codes or reports success or a BillingError.
 */
package app.billing.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 消耗结果回调
 */
class ConsumeSingleListener implements ConsumeResponseListener {
    private final ConsumeSingleTask consumeTask;
    private final BillingManager.BillingTask task;

    ConsumeSingleListener(ConsumeSingleTask consumeTask, BillingManager.BillingTask task) {
        this.consumeTask = consumeTask;
        this.task = task;
    }

    @Override
    public void onConsumeResponse(BillingResult result, String purchaseToken) {
        LogHelper.d("BillingManagerV3", "Consume Purchase：" + consumeTask.purchase.getOriginalJson());
        LogHelper.d("BillingManagerV3", "Consume Purchase finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
        LogHelper.d("BillingManagerV3", "Consume Purchase finished. Response msg: " + (result == null ? "null" : result.getDebugMessage()));

        // The task reference lets onConsumeSingleFinished resubmit the same consume through
        // retryIfNeeded.
        consumeTask.billingManager.onConsumeSingleFinished(result, task, consumeTask.purchase, consumeTask.listener);
    }
}

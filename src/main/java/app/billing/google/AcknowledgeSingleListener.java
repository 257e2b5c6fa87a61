/*
 * Receives the Play Billing acknowledgement result for a single purchase and forwards it, with the
 * purchase and caller's callback, to BillingManager.onAcknowledgeSingleFinished, which retries
 * retryable codes or reports success or a BillingError.
 */
package app.billing.google;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 确认结果回调
 */
class AcknowledgeSingleListener implements AcknowledgePurchaseResponseListener{
    private final AcknowledgeSingleTask singleTask;
    private final BillingManager.BillingTask task;

    AcknowledgeSingleListener(AcknowledgeSingleTask singleTask, BillingManager.BillingTask task) {
        this.singleTask = singleTask;
        this.task = task;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        LogHelper.d("BillingManagerV3", "acknowledge Purchase：" + singleTask.purchase.getOriginalJson());
        LogHelper.d("BillingManagerV3", "acknowledge Purchase finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
        LogHelper.d("BillingManagerV3", "acknowledge Purchase finished. Response msg: " + (result == null ? "null" : result.getDebugMessage()));

        // Passing the task lets onAcknowledgeSingleFinished resubmit the same acknowledgement
        // through retryIfNeeded.
        singleTask.billingManager.onAcknowledgeSingleFinished(result, task, singleTask.purchase, singleTask.listener);
    }
}

/*
 * Receives the Play Billing acknowledgement result for one purchase of a batch. It hands that
 * result to BillingManager.onAcknowledgeBatchFinished, together with the batch's shared fail map,
 * success list, result map, last-item flag and callback; that method records the outcome or
 * retries.
 */
package app.billing.google;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 确认结果回调
 */
class AcknowledgeBatchListener implements AcknowledgePurchaseResponseListener {
    private final AcknowledgeBatchTask batchTask;
    /**
     * Kept as the task to retry; AcknowledgeBatchTask passes itself for both fields, so a retry
     * re-runs the same acknowledgement with the same shared collections.
     */
    private final BillingManager.BillingTask task;

    AcknowledgeBatchListener(AcknowledgeBatchTask batchTask, BillingManager.BillingTask task) {
        this.batchTask = batchTask;
        this.task = task;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult result) {
        LogHelper.d("BillingManagerV3", "Acknowledge Purchase：" + batchTask.purchase.getOriginalJson());
        LogHelper.d("BillingManagerV3", "Acknowledge Purchase finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
        LogHelper.d("BillingManagerV3", "Acknowledge Purchase finished. Response msg: " + (result == null ? "null" : result.getDebugMessage()));

        batchTask.billingManager.onAcknowledgeBatchFinished(result, task, batchTask.purchase, batchTask.failMap,
                batchTask.succList, batchTask.ackResult, batchTask.lastone, batchTask.listener);
    }
}

/*
 * Receives the Play Billing consume result for one purchase of a batch and hands it, with the
 * batch's shared fail map, success list, result map, last-item flag and callback, to
 * BillingManager.onConsumeBatchFinished, which records the outcome or retries.
 */
package app.billing.google;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 消耗结果回调
 */
class ConsumeBatchListener implements ConsumeResponseListener {
    private final ConsumeBatchTask consumeTask;
    /**
     * ConsumeBatchTask passes itself here, so a retry resubmits the same consume with the same
     * shared collections.
     */
    private final BillingManager.BillingTask task;

    ConsumeBatchListener(ConsumeBatchTask consumeTask, BillingManager.BillingTask task) {
        this.consumeTask = consumeTask;
        this.task = task;
    }

    @Override
    public void onConsumeResponse(BillingResult result, String purchaseToken) {
        LogHelper.d("BillingManagerV3", "Consume Purchase：" + consumeTask.purchase.getOriginalJson());
        LogHelper.d("BillingManagerV3", "Consume Purchase finished. Response code: " + (result == null ? "null" : result.getResponseCode()));
        LogHelper.d("BillingManagerV3", "Consume Purchase finished. Response msg: " + (result == null ? "null" : result.getDebugMessage()));

        consumeTask.billingManager.onConsumeBatchFinished(result, task, consumeTask.purchase, consumeTask.failMap,
                consumeTask.succList, consumeTask.consumeResult, consumeTask.lastone, consumeTask.listener);
    }
}

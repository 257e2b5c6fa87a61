/*
 * Opens the Play purchase screen for one product from the given activity. The purchase outcome is
 * not returned here; Play delivers it to BillingManager.onPurchasesUpdated, which checks and
 * reports it through the stored purchaseListener.
 */
package app.billing.google;

import android.app.Activity;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.SkuDetails;
import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 发起支付
 */
class LaunchFlowTask extends BillingManager.BillingTask {
    private final SkuDetails skuDetails;
    private final String accountId;
    private final String orderId;
    private final String oldSku;
    private final Activity activity;
    private final BillingManager billingManager;

    LaunchFlowTask(BillingManager billingManager, String tag, String oldSku, SkuDetails skuDetails,
                   String accountId, String orderId, Activity activity) {
        billingManager.super(tag);
        this.billingManager = billingManager;
        this.oldSku = oldSku;
        this.skuDetails = skuDetails;
        this.accountId = accountId;
        this.orderId = orderId;
        this.activity = activity;
    }

    @Override
    public void run() {
        if (null == billingManager.billingClient) {
            LogHelper.e("BillingManagerV3", "launchPurchaseFlow billingClient is null!");
            billingManager.purchaseListener.onFailure(10005, billingManager.getResourceString("r1_gp_billing_exception"));
            return;
        }

        LogHelper.d("BillingManagerV3", "Launching in-app purchase flow. Replace old SKU? " + (oldSku != null));
        BillingFlowParams purchaseParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(accountId)
                .setObfuscatedProfileId(orderId)
                .build();
        // Must run with a connected client; BillingManager schedules this task only through
        // executeServiceRequest, and a retryable outcome resubmits it with the same parameters.
        billingManager.billingClient.launchBillingFlow(activity, purchaseParams);
    }
}

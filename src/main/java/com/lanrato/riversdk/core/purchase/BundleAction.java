package com.lanrato.riversdk.core.purchase;

import android.os.Bundle;

import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * Delivery that sends extra fields with the deliver request: by default the extras the purchase
 * collected (PurchaseAction.putExtra); subclasses build their own in createBundle.
 */
public class BundleAction extends DeliverAction {

    private Bundle extras;

    public BundleAction(String name) {
        super(name);
    }

    @Override
    public void run(ActionChain actionChain, StorePurchaseData purchase) {
        // Read when the step runs, before super.run builds the deliver request through getBundle.
        // It is null when the chain has no purchase action.
        extras = actionChain.purchaseAction == null ? null : actionChain.purchaseAction.getExtras();
        super.run(actionChain, purchase);
    }

    @Override
    protected Bundle getBundle() {
        return createBundle();
    }

    protected Bundle createBundle() {
        return extras;
    }
}

package com.lanrato.riversdk.global.purchase.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.purchase.PurchasePresenter;
import com.lanrato.riversdk.core.view.IView;

/**
 * The global SDK's purchase view, shown by GooglePlayV3Activity: it starts the store purchase of
 * its extras (PURCHASEINFO, PURCHASE_PLATFORM) when created, reports the result to the game's
 * purchase callback, and passes the screen's results and back key to the purchase.
 */
public class GlobalPurchaseView extends IView {
    public static final String TAG = "GlobalPurchaseView";

    /**
     * One presenter per view, so each shown view runs its own purchase.
     */
    private final PurchasePresenter presenter = new PurchasePresenter();

    public GlobalPurchaseView(Activity activity, Bundle bundle) {
        super(activity, bundle);
    }

    @Override
    public void onCreate(Activity activity) {
        // The presenter gets the activity before the purchase starts; startPurchase follows it in
        // the same call.
        presenter.onCreate(activity);
        // The game's purchase callback is looked up at creation time and handed to this purchase.
        SDKCallback callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.PURCHASE);
        presenter.startPurchase(activity, mBundle, callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Store results come back through the activity, so they must be forwarded for the purchase
        // to finish.
        presenter.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onDestroy(Activity activity) {
        presenter.onDestroy(activity);
    }

    /**
     * Back asks the running purchase to stop at its next step that can be cancelled.
     */
    @Override
    public void onBackPressed() {
        presenter.cancel();
    }
}

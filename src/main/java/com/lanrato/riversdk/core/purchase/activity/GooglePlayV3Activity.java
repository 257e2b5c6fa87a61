package com.lanrato.riversdk.core.purchase.activity;

import android.os.Bundle;

import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;

/**
 * The screen a store purchase runs on. It shows the purchase view whose class name arrives in the
 * IVIEW_CLASS_PATH extra, built with (Activity, Bundle) where the Bundle is the launch extras
 * (PURCHASEINFO, PURCHASE_PLATFORM), and forwards its lifecycle, back key and activity results to
 * that view. The view closes it when the purchase ends.
 */
public class GooglePlayV3Activity extends SDKLoginActivity {

    /** The purchase view is built with the launch extras themselves. */
    @Override
    protected Bundle viewData(Bundle extras) {
        // The launch extras are passed on as they are. Missing extras give an empty Bundle, so the
        // view never gets null.
        return extras == null ? new Bundle() : extras;
    }
}

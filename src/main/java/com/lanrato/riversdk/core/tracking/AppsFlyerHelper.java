package com.lanrato.riversdk.core.tracking;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * Reads AppsFlyer values for the login result the game receives.
 */
public class AppsFlyerHelper {

    /**
     * Created eagerly, so getInstance() needs no locking.
     */
    private static final AppsFlyerHelper INSTANCE = new AppsFlyerHelper();

    private AppsFlyerHelper() {
    }

    public static AppsFlyerHelper getInstance() {
        return INSTANCE;
    }

    /**
     * AppsFlyer's id of this install; empty before the SDK has an application context.
     */
    public String getAppsFlyerId() {
        // Without an application context AppsFlyer cannot be asked, so the result is empty rather
        // than null.
        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return "";
        }
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(context);
        // Callers never get null; a missing id becomes "".
        return uid == null ? "" : uid;
    }
}

/*
 * Builds what AppsFlyer attribution needs. createPlatform returns a new AppsFlyerTracker on each
 * call. createConfig packs the key and the open switch into an AdConfig together with a listener.
 * The listener logs successes at info level and failures at warning level, and changes no state.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.ad.AdAttributionListener;
import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.track.AppsFlyerTracker;

import java.util.Map;

/**
 * Registers AppsFlyer with ActivityTracker: an AppsFlyerTracker, configured with the dev key and a
 * listener that logs the attribution (ActivityTracker puts its own listener around it).
 */
public class AppsFlyerPlatformFactory implements AdPlatformFactory {

    public static final String TAG = "AppsFlyerPlatformFactory";

    @Override
    public AdPlatform createPlatform() {
        return new AppsFlyerTracker();
    }

    @Override
    public AdConfig createConfig(String key, boolean open) {
        // The key and the open value go into the config unchanged, and each call makes a new
        // listener.
        return new AdConfig(key, open, new AdAttributionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
                LogHelper.i(TAG, "conversion data " + data);
            }

            @Override
            public void onConversionDataFail(String message) {
                LogHelper.w(TAG, "conversion data failed: " + message);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
                LogHelper.i(TAG, "app open attribution " + data);
            }

            @Override
            public void onAttributionFailure(String message) {
                LogHelper.w(TAG, "attribution failed: " + message);
            }
        });
    }
}

/*
 * Builds an ad platform that turns each tracked ad event into a "custom_ad_event" report to
 * RiverDataMonitor. Device fields gathered by init and any keys added later through addPublicData
 * are kept in one map per platform instance. trackEvent copies that map, lays the event's own data
 * over it and reports the result. createConfig gives a config whose attribution listener ignores
 * every callback.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.ad.AdAttributionListener;
import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdEventCallback;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.AndroidIdHelper;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own ad data platform: ad events go to the SDK's data report (RiverDataMonitor) with the
 * device's public data (AdKeys) and the main ad platform's install id (AdKeys.APPS) attached.
 */
public class PublicDataPlatformFactory implements AdPlatformFactory {

    public static final String TAG = "PublicDataPlatform";

    @Override
    public AdPlatform createPlatform() {
        return new PublicDataPlatform();
    }

    @Override
    public AdConfig createConfig(String key, boolean open) {
        // All four callbacks are empty, so attribution data handed to this listener is dropped.
        return new AdConfig(key, open, new AdAttributionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> data) {
            }

            @Override
            public void onConversionDataFail(String message) {
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> data) {
            }

            @Override
            public void onAttributionFailure(String message) {
            }
        });
    }

    private static class PublicDataPlatform implements AdPlatform {

        /**
         * Every read and write of this map locks on the map itself, so calls from different
         * threads do not interleave their changes.
         */
        private final Map<String, Object> publicData = new HashMap<>();

        @Override
        public String getName() {
            return "public_data";
        }

        @Override
        public String getSDKVersion() {
            return "";
        }

        @Override
        public void init(Context context, AdConfig config) {
            SdkInformation info = SdkInformation.getInstance();
            synchronized (publicData) {
                // The values are read once here, so a later change such as a new cached
                // advertising id shows up only if init runs again or the key is overwritten
                // through addPublicData.
                publicData.put(AdKeys.ANDROID_ID, new AndroidIdHelper(context.getApplicationContext()).getAndroidId());
                publicData.put(AdKeys.DEVICE_MODEL, info.getBuildModel());
                publicData.put(AdKeys.DEVICE_TYPE, info.isTablet() ? "tablet" : "phone");
                publicData.put(AdKeys.GP_ID, info.getAdvertisingIdCache());
                publicData.put(AdKeys.BRAND, info.getBrand());
            }
        }

        @Override
        public String getUniqueId(Context context) {
            return "";
        }

        @Override
        public void addPublicData(String key, String value) {
            synchronized (publicData) {
                // A key already present is overwritten; for a key init also sets, whichever of the
                // two calls runs last wins.
                publicData.put(key, value);
            }
        }

        @Override
        public void trackEvent(String eventName, Map<String, Object> data, AdEventCallback callback) {
            // The public data is copied under the lock and the event data is put in after it. On a
            // shared key the event wins for this report only: data {BRAND: "x"} sends "x" but
            // leaves the stored brand alone.
            Map<String, Object> params = new HashMap<>();
            synchronized (publicData) {
                params.putAll(publicData);
            }
            if (data != null) {
                params.putAll(data);
            }
            LogHelper.d(TAG, "trackEvent " + eventName);
            RiverDataMonitor.getInstance().trackEvent("custom_ad_event", eventName, params);
            // The callback fires as soon as RiverDataMonitor.trackEvent returns, with no result
            // taken from it, so "reported" means handed over.
            if (callback != null) {
                Map<String, String> result = new HashMap<>();
                result.put("eventName", eventName);
                result.put("msg", "reported");
                callback.onEventTrackSuccess(result);
            }
        }

        /**
         * Uninstall tokens and activity lifecycle calls are accepted and ignored.
         */
        @Override
        public void updateServerUninstallToken(Context context, String token) {
        }

        @Override
        public void onCreate(Activity activity) {
        }

        @Override
        public void onResume(Activity activity) {
        }

        @Override
        public void onPause(Activity activity) {
        }
    }
}

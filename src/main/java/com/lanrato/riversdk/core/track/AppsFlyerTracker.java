/*
 * init must run first: it keeps the application context and config, registers a conversion
 * listener and then starts AppsFlyer. trackEvent refuses events until then, because it checks that
 * context. Each event sends a merged map of the shared public data and the event's own data, and
 * AppsFlyer's request listener turns the answer into success or failure maps for the caller. The
 * activity lifecycle hooks do nothing.
 */
package com.lanrato.riversdk.core.track;

import android.app.Activity;
import android.content.Context;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.lanrato.riversdk.ad.AdAttributionListener;
import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdEventCallback;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The AppsFlyer platform: starts AppsFlyer with the config's dev key, relays its attribution to
 * the config's listener and logs events, each with the platform's public data added.
 */
public class AppsFlyerTracker implements AdPlatform {

    public static final String TAG = "AppsFlyerTracker";

    /**
     * Guarded by locking the map itself, since addPublicData and trackEvent may run on different
     * threads. Adding a key again replaces its earlier value for all later events.
     */
    private final Map<String, Object> publicData = new HashMap<>();
    private Context appContext;
    private AdConfig config;

    @Override
    public String getName() {
        return "appsflyer";
    }

    @Override
    public String getSDKVersion() {
        return AppsFlyerLib.getInstance().getSdkVersion();
    }

    @Override
    public void init(Context context, AdConfig adConfig) {
        appContext = context.getApplicationContext();
        config = adConfig;
        LogHelper.d(TAG, "init devKey=" + adConfig.getKey());
        // Each callback reads the attribution listener from the config when it fires, not at init
        // time. A listener set on the config after init is therefore still reached, and a null
        // listener means the data is only logged or dropped.
        AppsFlyerLib.getInstance().init(adConfig.getKey(), new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                LogHelper.i(TAG, "onConversionDataSuccess " + conversionData);
                AdAttributionListener listener = config.getAttributionListener();
                if (listener != null) {
                    listener.onConversionDataSuccess(conversionData);
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogHelper.w(TAG, "onConversionDataFail " + errorMessage);
                AdAttributionListener listener = config.getAttributionListener();
                if (listener != null) {
                    listener.onConversionDataFail(errorMessage);
                }
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                AdAttributionListener listener = config.getAttributionListener();
                if (listener != null) {
                    listener.onAppOpenAttribution(attributionData);
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                AdAttributionListener listener = config.getAttributionListener();
                if (listener != null) {
                    listener.onAttributionFailure(errorMessage);
                }
            }
        }, appContext);
        // start comes after init so that the dev key and conversion listener are in place before
        // AppsFlyer begins.
        AppsFlyerLib.getInstance().start(appContext);
    }

    @Override
    public String getUniqueId(Context context) {
        // A null argument falls back to the context saved by init. Before init, with no context at
        // all, the result is "", and a null UID from AppsFlyer also becomes "".
        Context ctx = context != null ? context : appContext;
        if (ctx == null) {
            return "";
        }
        String uid = AppsFlyerLib.getInstance().getAppsFlyerUID(ctx);
        return uid == null ? "" : uid;
    }

    @Override
    public void addPublicData(String key, String value) {
        synchronized (publicData) {
            publicData.put(key, value);
        }
    }

    @Override
    public void trackEvent(final String eventName, Map<String, Object> data, final AdEventCallback callback) {
        // appContext is set only in init, so this is the test for "initialized".
        if (appContext == null) {
            if (callback != null) {
                callback.onEventTrackFailure(result(eventName, "AppsFlyer is not initialized"));
            }
            return;
        }
        // Public data goes in first and event data second, so an event key overrides a public key
        // of the same name: public {level=1} with data {level=2} sends level=2. The copy is taken
        // under the lock so logEvent runs without holding it.
        Map<String, Object> values = new HashMap<>();
        synchronized (publicData) {
            values.putAll(publicData);
        }
        if (data != null) {
            values.putAll(data);
        }
        AppsFlyerLib.getInstance().logEvent(appContext, eventName, values, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                if (callback != null) {
                    callback.onEventTrackSuccess(result(eventName, "success"));
                }
            }

            @Override
            public void onError(int code, String description) {
                LogHelper.w(TAG, "logEvent " + eventName + " failed code=" + code + " msg=" + description);
                if (callback != null) {
                    // Failure maps carry AppsFlyer's error code as a string under "code", next to
                    // eventName and msg.
                    Map<String, String> map = result(eventName, description);
                    map.put("code", String.valueOf(code));
                    callback.onEventTrackFailure(map);
                }
            }
        });
    }

    @Override
    public void updateServerUninstallToken(Context context, String token) {
        // Passed straight to AppsFlyer with the caller's context; there is no check that init has
        // run.
        AppsFlyerLib.getInstance().updateServerUninstallToken(context, token);
    }

    /**
     * AppsFlyer follows the activity lifecycle by itself once started.
     */
    @Override
    public void onCreate(Activity activity) {
    }

    @Override
    public void onResume(Activity activity) {
    }

    @Override
    public void onPause(Activity activity) {
    }

    /**
     * Success and failure maps share this shape: the event name under "eventName" and a message
     * under "msg".
     */
    private static Map<String, String> result(String eventName, String msg) {
        Map<String, String> map = new HashMap<>();
        map.put("eventName", eventName);
        map.put("msg", msg);
        return map;
    }
}

package com.lanrato.riversdk.ad;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

/**
 * One ad / attribution SDK as ActivityTracker drives it: started with its AdConfig, told about the
 * activity lifecycle, and sent events.
 */
public interface AdPlatform {

    /**
     * Name the platform is reported under, e.g. "appsflyer".
     */
    String getName();

    String getSDKVersion();

    /**
     * Receives the whole AdConfig, including its enabled flag and attribution listener.
     */
    void init(Context context, AdConfig config);

    /**
     * The platform's id of this install; empty when it has none.
     */
    String getUniqueId(Context context);

    /**
     * Adds a value that is sent with every event of this platform.
     */
    void addPublicData(String key, String value);

    /**
     * The result of the event goes to the callback.
     */
    void trackEvent(String eventName, Map<String, Object> data, AdEventCallback callback);

    /**
     * Hands the push token to the platform for uninstall measurement.
     */
    void updateServerUninstallToken(Context context, String token);

    /**
     * ActivityTracker forwards the activity lifecycle through these three calls.
     */
    void onCreate(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);
}

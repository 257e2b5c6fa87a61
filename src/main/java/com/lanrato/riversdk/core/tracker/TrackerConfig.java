package com.lanrato.riversdk.core.tracker;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.AdPlugin;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.model.DataMap;

/**
 * Entry the SDK API uses to drive the ad plugin: its init with the SDK config and the install
 * request parameters, its start at activity and application creation, and the refresh on resume.
 */
public class TrackerConfig {

    public static final String TAG = "TrackerConfig";

    private static final TrackerConfig INSTANCE = new TrackerConfig();

    private TrackerConfig() {
    }

    public static TrackerConfig getInstance() {
        return INSTANCE;
    }

    /**
     * An empty config or request bundle leaves the ad platforms unregistered; the SDK init goes on.
     */
    public void initAdSdk(Context context, DataMap sdkConfigMap, Bundle requestBundle) {
        try {
            AdPlugin.getInstance().init(context.getApplicationContext(), sdkConfigMap, requestBundle);
        } catch (IllegalArgumentException e) {
            LogHelper.e(TAG, "initAdSdk failed: " + e.getMessage());
        }
    }

    /**
     * Starts the ad platforms for the activity, or the current one when none is given.
     */
    public void setup(Activity activity) {
        // When a current activity exists, a null activity is still passed on to onAppCreated as
        // null.
        if (activity == null && RiverSDKApplicationProxy.getCurrentActivity() == null) {
            LogHelper.w(TAG, "setup: no activity, the ad platforms are not started");
            return;
        }
        AdPlugin.getInstance().onAppCreated(activity);
    }

    public void setup(Application application) {
        AdPlugin.getInstance().onApplicationCreated(application);
    }

    /**
     * The ad install id (apps, AppsFlyer's id of this install) as the login and bind results
     * report it under "afid".
     */
    public String getAfid() {
        // Returns the value the plugin holds now; initSdk refreshes it.
        return AdPlugin.getInstance().getApps();
    }

    /**
     * Refreshes the ad install id (apps) and stores it.
     */
    public void initSdk(Context context) {
        // Stores the refreshed id, so it is still there after a restart.
        AdPlugin.getInstance().refreshAndSaveApps(context);
    }
}

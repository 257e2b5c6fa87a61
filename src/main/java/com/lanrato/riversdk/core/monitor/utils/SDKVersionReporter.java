/*
 * Collects the version strings of several bundled SDKs and reports them as a single monitoring
 * event. trackSDKVersion hands the work to ExecutorUtils. Inside that task, the publish platform
 * from SdkInformation's data bundle chooses which store SDK to probe. The private getters read
 * versions either by reflection or from ActivityTracker's current platform, and the results go
 * into one map passed to RiverDataMonitor.trackEvent. Each reflective getter prints the stack
 * trace and returns an empty string on four failures: a missing class, a missing field, an
 * inaccessible field, or a value that is not a String. So an SDK absent from the app still shows
 * up in the event, with an empty version.
 */
package com.lanrato.riversdk.core.monitor.utils;

import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.ActivityTracker;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 上报各SDK的版本
 */
public class SDKVersionReporter {

    /**
     * Parameter keys for the event. The publish platform name and the ad platform name are used as
     * keys in the same map, so a name equal to one of these replaces its value.
     */
    public static final String FACEBOOK = "facebook";
    public static final String FIREBASE = "firebase";


    /**
     * 获取广告sdk的版本
     */
    private static String getAdSDKVersion() {
        // Reads the version from the platform object that ActivityTracker currently reports;
        // trackSDKVersion uses the same object's getName as the map key for this value.
        return ActivityTracker.getInstance().getCurrentPlatform().getSDKVersion();

    }

    /**
     * 获取FB的sdk的版本
     */
    private static String getFacebookVersion() {
        try {
            // Looking the class up by name at run time means this code needs no compile-time
            // dependency on that SDK. The field is static, so it is read with a null target.
            Class c = Class.forName("com.facebook.FacebookSdkVersion");
            Field f = c.getField("BUILD");
            return (String) f.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        // Reached only after one of the four caught exceptions.
        return "";
    }

    /**
     * 获取Firebase的sdk的版本
     */
    private static String getFirebaseVersion() {
        // Returns a version string fixed in the code rather than one read from a class.
        return "19.5.0";
    }

    /**
     * 获取GooglePlay的sdk的版本
     */
    private static String getGooglePlayBillingVersion() {
        try {
            // Same reflective pattern as getFacebookVersion, reading the static VERSION field of
            // the class named here.
            Class c = Class.forName("com.android.billingclient.util.Version");
            Field f = c.getField("VERSION");
            return (String) f.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取华为的sdk的版本
     */
    private static String getHWVersion() {
        try {
            // Reads the static CURVER field of the class named here, with the same empty-string
            // fallback.
            Class c = Class.forName("com.huawei.android.hms.agent.HMSAgent");
            Field f = c.getField("CURVER");
            return (String) f.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取OneStore的sdk的版本
     */
    private static String getOneStoreVersion() {
        try {
            // Reads the static VERSION_NAME field of the class named here, with the same
            // empty-string fallback.
            Class c = Class.forName("com.onestore.iap.sdk.BuildConfig");
            Field f = c.getField("VERSION_NAME");
            return (String) f.get(null);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
        return "";
    }



    /**
     * 统计SDK的版本
     */
    public static void trackSDKVersion() {
        // The lookups and the event call run inside this Runnable on ExecutorUtils, so
        // trackSDKVersion returns before any version is read.
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                String publishPlatform = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform");

                String platformSDKVersion = "";
                // A missing publish platform key matches no case and is not reported. An unknown
                // platform leaves the version empty but still reported.
                switch (publishPlatform == null ? "" : publishPlatform) {
                    case "googlePlay":
                        platformSDKVersion = getGooglePlayBillingVersion();
                        break;
                    case "huawei":
                        platformSDKVersion = getHWVersion();
                        break;
                    case "oneStore":
                        platformSDKVersion = getOneStoreVersion();
                        break;
                }
                // A later put replaces an earlier one with the same key. For example, a publish
                // platform named "facebook" matches no case, so its empty version overwrites the
                // reflected one.
                Map<String, Object> params = new HashMap<>();
                params.put(FACEBOOK, getFacebookVersion());
                params.put(FIREBASE, getFirebaseVersion());
                if (publishPlatform != null) {
                    params.put(publishPlatform, platformSDKVersion);
                }
                // The current ad platform's name becomes the key for its own version, so the set
                // of keys differs with the active platform.
                String name = ActivityTracker.getInstance().getCurrentPlatform().getName();

                params.put(name, getAdSDKVersion());
                // All collected versions go out together as one event under these category and
                // action names.
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "sdk_version", params);
            }
        });
    }

}

/*
 * Keeps one ad platform and its config per factory class and passes calls on to them.
 * registerPlatform wraps the config's attribution listener, makes the platform current and marks
 * the tracker ready, and addPlatform only works after that. init must then run to store the
 * application context and initialize each enabled platform. After that, trackEvent, the token
 * update and the activity lifecycle hooks pass calls on to platforms whose config is enabled.
 * Attribution results from a registered platform are also turned into string maps and passed to
 * the optional result callback.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.ad.AdAttributionListener;
import com.lanrato.riversdk.ad.AdConfig;
import com.lanrato.riversdk.ad.AdEventCallback;
import com.lanrato.riversdk.ad.AdPlatform;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * 管理不同广告平台的SDK，主要对外暴露的方法有：注册一个广告平台AdPlatformFactory，以及记录事件trackEvent的方法。
 */
public class ActivityTracker {

    public static final String TAG = "ADPlatformManager";
    private Context appContext;
    /**
     * Keyed by the factory's runtime class, so registering a second factory of the same class
     * replaces the earlier platform and config. HashMap gives no fixed order across platforms.
     */
    private Map<Class<? extends AdPlatformFactory>, AdPlatform> platforms = new HashMap<>();
    private Map<Class<? extends AdPlatformFactory>, AdConfig> configs = new HashMap<>();
    /**
     * The platform most recently passed to registerPlatform. addPlatform never changes it, and
     * getUniqueId reads from it.
     */
    private AdPlatform currentPlatform;
    private boolean initialized;
    /**
     * Read when an attribution result arrives, so a callback set after registration still receives
     * later results.
     */
    private ResultCallback<Map<String, String>> resultCallback;

    /**
     * Returns an empty string until a platform has been registered. Before init the context handed
     * to the platform is still null.
     */
    public String getUniqueId() {
        if (currentPlatform != null) {
            return currentPlatform.getUniqueId(appContext);
        }
        return "";
    }


    public void trackEvent(Class<? extends AdPlatformFactory> factoryClass, String eventName, Map<String, Object> data) {
        trackEvent(factoryClass, eventName, data, null);
    }

    /**
     * Disabled platforms are skipped, and a null context means no platform receives the token.
     */
    public void updateUninstallToken(Context context, String token) {

        for (Class<? extends AdPlatformFactory> factoryClass : platforms.keySet()) {

            AdConfig config = configs.get(factoryClass);
            AdPlatform platform = platforms.get(factoryClass);

            if (config == null || !config.isEnabled()) {
                continue;
            }


            if (context != null) {
                platform.updateServerUninstallToken(context, token);
            }

        }

    }

    /**
     * Events are dropped without notice when the factory class was never registered or its config
     * is disabled, and in that case the callback is never invoked.
     */
    public void trackEvent(Class<? extends AdPlatformFactory> factoryClass, String eventName, Map<String, Object> data, AdEventCallback callback) {

        AdPlatform platform = platforms.get(factoryClass);
        AdConfig config = configs.get(factoryClass);

        if (platform == null || config == null || !config.isEnabled()) {
            return;
        }

        LogHelper.i(TAG, platform.getClass().getSimpleName() + " eventName=" + eventName + " data=" + (data == null ? "" : data.toString()));

        platform.trackEvent(eventName, data, callback);

    }


    private ActivityTracker() {
    }


    /**
     * Holder-class idiom: the JVM creates INSTANCE once, on the first getInstance call.
     */
    private static class SingletonHolder {
        private static final ActivityTracker INSTANCE = new ActivityTracker();
    }

    public static final ActivityTracker getInstance() {
        return ActivityTracker.SingletonHolder.INSTANCE;
    }


    /**
     * 注册平台
     *
     * @param adPlatformKey 广告平台的key
     * @param factory       AdPlatform的创建工厂
     */
    public void registerPlatform(String adPlatformKey, AdPlatformFactory factory) {
        AdPlatform platform = factory.createPlatform();
        AdConfig config = factory.createConfig(adPlatformKey, true);

        // 监听需要监听的方法
        attachAttributionListener(config);
        currentPlatform = platform;
        platforms.put(factory.getClass(), platform);
        configs.put(factory.getClass(), config);

        initialized = true;
    }

    /**
     * 获取当前注册的广告SDK平台
     */
    public AdPlatform getCurrentPlatform() {
        return currentPlatform;
    }

    /**
     * 添加一个需要注册的平台
     *
     * @param adKey   广告平台的key
     * @param factory AdPlatform的创建工厂
     */

    public void addPlatform(String adKey, boolean enable, AdPlatformFactory factory) {
        // Ignored until registerPlatform has run once. An empty key, a null factory, or a factory
        // that returns null for either object also leaves the maps unchanged.
        if (!initialized) {
            return;
        }
        if (TextUtils.isEmpty(adKey) || factory == null) {
            return;
        }

        AdPlatform platform = factory.createPlatform();
        AdConfig config = factory.createConfig(adKey, enable);

        if (platform == null || config == null) {
            LogHelper.w("add ADPlatftorm failed!");
            return;
        }
        configs.put(factory.getClass(), config);
        platforms.put(factory.getClass(), platform);

    }

    private void applyPublicData(Class<? extends AdPlatformFactory> factoryClass, AdConfig config, AdPlatform platform) {

        // Only the public-data platform gets the APPS entry, valued with the current platform's
        // unique ID.
        if (factoryClass == PublicDataPlatformFactory.class) {
            platform.addPublicData(AdKeys.APPS, getUniqueId());
        }
    }

    public void init(Context context) {
        LogHelper.d(TAG, "initADSDK context=" + context);

        // Stored before the loop because applyPublicData calls getUniqueId, which passes
        // appContext to the current platform.
        appContext = context.getApplicationContext();

        for (Class<? extends AdPlatformFactory> factoryClass : platforms.keySet()) {
            AdConfig config = configs.get(factoryClass);
            AdPlatform platform = platforms.get(factoryClass);

            if (config == null || !config.isEnabled()) {
                continue;
            }

            applyPublicData(factoryClass, config, platform);
            platform.init(context, config);
        }
    }

    public void setResultCallback(ResultCallback<Map<String, String>> resultCallback) {
        this.resultCallback = resultCallback;
    }

    private void attachAttributionListener(final AdConfig config) {
        // 监听需要监听的方法
        final AdAttributionListener listener = config.getAttributionListener();
        // Swaps the config's listener for a wrapper that forwards each event to the original
        // listener first, then reports conversion results to resultCallback.
        config.setAttributionListener(new AdAttributionListener() {
            public void onConversionDataSuccess(Map<String, Object> data) {
                listener.onConversionDataSuccess(data);
                Map<String, String> strMap = new HashMap<>();
                // Values become strings, with null turned into an empty string. For example,
                // {af_status=Non-organic, is_first_launch=true} is reported with code 1 and,
                // because is_first_launch holds the string true, also logs a non-organic first
                // launch.
                for (String key : data.keySet()) {
                    Object o = data.get(key);
                    strMap.put(key, o != null ? o.toString() : "");
                }
                if (resultCallback != null) {
                    resultCallback.onSuccess(1, strMap);
                    if (AdPlugin.NON_ORGANIC.equals(data.get(AdPlugin.AF_STATUS_KEY)) && "true".equals(data.get(AdPlugin.IS_FIRST_LAUNCH_KEY))) {
                        LogHelper.d(TAG, "Appsflyer: 非自然安装，首次启动app");
                    }
                }
            }

            // Failures are reported with code 0 and the message. App-open attribution events are
            // only forwarded to the original listener, not reported.
            public void onConversionDataFail(String message) {
                listener.onConversionDataFail(message);
                if (resultCallback != null) {
                    resultCallback.onFailure(0, message);
                }
            }

            public void onAppOpenAttribution(Map<String, String> data) {
                listener.onAppOpenAttribution(data);
            }

            public void onAttributionFailure(String message) {
                listener.onAttributionFailure(message);
            }
        });

    }

    /**
     * Each lifecycle hook goes only to enabled platforms, in the HashMap's key order.
     */
    public void onActivityCreated(Activity activity) {
        for (Class<? extends AdPlatformFactory> key : platforms.keySet()) {
            AdConfig config = configs.get(key);
            AdPlatform platform = platforms.get(key);

            if (config == null || !config.isEnabled()) {
                continue;
            }

            platform.onCreate(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        for (Class<? extends AdPlatformFactory> key : platforms.keySet()) {
            AdConfig config = configs.get(key);
            AdPlatform platform = platforms.get(key);

            if (config == null || !config.isEnabled()) {
                continue;
            }
            platform.onResume(activity);
        }
    }

    public void onActivityPaused(Activity activity) {
        for (Class<? extends AdPlatformFactory> key : platforms.keySet()) {
            AdConfig config = configs.get(key);
            AdPlatform platform = platforms.get(key);

            if (config == null || !config.isEnabled()) {
                continue;
            }
            platform.onPause(activity);
        }
    }
}

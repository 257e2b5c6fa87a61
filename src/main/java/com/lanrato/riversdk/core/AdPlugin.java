/*
 * Entry point that wires the ad tracker into app startup. init checks the SDK config and the
 * request bundle, registers the AppsFlyer factory with the key read from the config, and
 * initializes ActivityTracker. It keeps the bundle statically for the launch tracking that
 * onAppCreated runs later, so init must come first. The apps value, which is the current
 * platform's unique ID, is cached in memory and through the login DAO. onApplicationCreated
 * replays a resume event, on a background executor, to the AppsFlyer lifecycle callback found in
 * the Application and to the tracked platforms.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.BaseLoginDao;
import com.lanrato.riversdk.core.model.DataMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 管理不同广告平台的SDK的统一入口
 */
public class AdPlugin {

    public static final String TAG = "ADPlugin";
    public static final String FIRST_RUN_FLAG = "FirstRunFlag";
    public static final String INSTALL_TIME_KEY = "install_time";
    public static final String CURRENT_TIME_KEY = "current_time";
    public static final String IS_FIRST_LAUNCH_KEY = "is_first_launch";
    public static final String NON_ORGANIC = "Non-organic";
    public static final String AF_STATUS_KEY = "af_status";
    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile AdPlugin instance;
    private DataMap sdkConfigMap;
    private BaseLoginDao loginDao;
    private static String apps;
    private static Bundle savedRequestBundle;

    private AdPlugin() {
        loginDao = new BaseLoginDao();
    }

    public static AdPlugin getInstance() {
        if (instance == null) {
            synchronized (AdPlugin.class) {
                if (instance == null) {
                    instance = new AdPlugin();
                }
            }
        }
        return instance;
    }

    public void init(Context applicationContext, DataMap dataMap, Bundle requestBundle) {

        LogHelper.d(TAG, "initAdSdk context=" + applicationContext + " sdkConfigMap=" + dataMap + " requestBundle=" + requestBundle);

        // Both inputs must be non-empty. A null or empty map or bundle throws
        // IllegalArgumentException before any state changes.
        if (dataMap == null || dataMap.size() == 0) {
            throw new IllegalArgumentException("the sdk config map is null!");
        }

        if (requestBundle == null || requestBundle.size() == 0) {
            throw new IllegalArgumentException("the request bundle is null!");
        }

        // onAppCreated later hands this bundle to AdLaunchTracker. The steps that follow must keep
        // their order, because the tracker's init only initializes platforms that are already
        // registered.
        savedRequestBundle = requestBundle;
        //1、记录SDK初始化的配置参数
        sdkConfigMap = dataMap;
        //2、获取并注册默认的AppsFlyer渠道
        String appsFlyerKey = sdkConfigMap.getStringData("APPFLYER_KEY");
        //注册AppsFlyer平台
        ActivityTracker.getInstance().registerPlatform(appsFlyerKey, new AppsFlyerPlatformFactory() );

        //3、初始化所有广告渠道
        ActivityTracker.getInstance().init(applicationContext);
    }
    /**
     * 刷新获取apps值
     * @param activity
     */
    public void refreshApps(Context activity) {
        if (activity == null) {
            RiverSDKApplicationProxy.getCurrentActivity();
        }
        // The cached value is overwritten even when the tracker returns an empty string.
        apps = ActivityTracker.getInstance().getUniqueId();
    }

    /**
     * 刷新apps，并保存
     * @param context
     */
    public void refreshAndSaveApps(Context context) {
        // context must not be null. The value is saved through getApps, so when the fresh ID is
        // empty and a context is available, the value already stored by the DAO is read back and
        // saved again: an empty ID with a stored abc saves abc.
        apps = ActivityTracker.getInstance().getUniqueId();
        if (loginDao != null) {
            loginDao.setApps(context.getApplicationContext(), getApps());
        }
    }

    public void onAppCreated(Context context) {
        // A null context falls back to the proxy's current activity. A non-null one is cast to
        // Activity, so callers must pass an Activity.
        final Activity currentActivity = context == null ? RiverSDKApplicationProxy.getCurrentActivity() : (Activity) context;
        ActivityTracker.getInstance().onActivityCreated(currentActivity);
        apps = ActivityTracker.getInstance().getUniqueId();
        // Relies on init having stored the request bundle, which is otherwise still null here.
        AdLaunchTracker.track(currentActivity.getApplicationContext(),savedRequestBundle);
    }

    public void onActivityCreated(Activity activity) {
    }

    public void onApplicationCreated(Application application) {
        hookAppsFlyerCallbacks(application);
        // Runs on the shared executor, and the current activity is looked up only when the task
        // runs.
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                ActivityTracker.getInstance().onActivityResumed(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }


    public void onActivityResumed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Looks in three places in turn: the in-memory value, the value stored by the login DAO, then
     * the tracker's unique ID. Each of these results is kept in memory. Without a context from the
     * proxy it returns the in-memory value as it is, which may be null or empty.
     */
    public String getApps() {
        if (StringUtils.isNotEmpty(apps)) {
            LogHelper.i(TAG, "getApps use memory mApps=" + apps);
            return apps;
        }

        Context context = RiverSDKApplicationProxy.getContext();
        if (context == null) {
            return apps;
        }

        if (loginDao != null) {
            apps = loginDao.getApps(context);
            if (StringUtils.isNotEmpty(apps)) {
                LogHelper.i(TAG, "getApps use sp mApps=" + apps);
                return apps;
            }
        }

        apps = ActivityTracker.getInstance().getUniqueId();
        LogHelper.i(TAG, "getApps use api mApps=" + apps);

        // Only this last path turns null into an empty string.
        return apps == null ? "" : apps;
    }

    @SuppressWarnings("unchecked")
    private void hookAppsFlyerCallbacks(Application application) {

        // Application activity lifecycle callbacks exist from API 14, hence the version gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            if (application == null) {
                return;
            }
            try {
                // Reads Application's private callback list through reflection. A missing field, a
                // failed cast or any other exception is caught and only printed.
                Field mActivityLifecycleCallbacksField = Application.class.getDeclaredField("mActivityLifecycleCallbacks");
                mActivityLifecycleCallbacksField.setAccessible(true);
                Object callbacks = mActivityLifecycleCallbacksField.get(application);
                if (callbacks == null) {
                    return;
                }

                ArrayList<Application.ActivityLifecycleCallbacks> callbackArrayList = (ArrayList<Application.ActivityLifecycleCallbacks>) callbacks;
                // Iterates over a copy rather than over the live list.
                CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks> callbackList = new CopyOnWriteArrayList<>();
                callbackList.addAll(callbackArrayList);
                if (callbackList.isEmpty()) {
                    return;
                }

                for (Application.ActivityLifecycleCallbacks callback : callbackList) {
                    String packageName;

                    Package packageInfo = callback.getClass().getPackage();
                    if (packageInfo == null) {
                        LogHelper.d(TAG, "Current Package Class:" + callback.getClass());
                        continue;
                    }
                    packageName = packageInfo.getName();
                    LogHelper.d(TAG, "ActivityLifecycleCallbacks packageName:" + packageName);
                    // Only the first callback whose package name contains appsflyer gets the
                    // replayed resume, and the search stops there.
                    if (packageName.contains("appsflyer")) {
                        resumeAppsFlyerCallback(callback);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The current activity is fetched when the task runs on the executor, not when it is queued.
     */
    private void resumeAppsFlyerCallback(final Application.ActivityLifecycleCallbacks callback) {
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                callback.onActivityResumed(RiverSDKApplicationProxy.getCurrentActivity());
            }
        });
    }

    /**
     * On success the token reaches every enabled platform through
     * ActivityTracker.updateUninstallToken. A failure is ignored.
     */
    public void initFirebaseToken(final Context context) {
        FirebaseWrapper.getInstance().getInstanceId(context, new FirebaseWrapper.InstanceIdCallback<String>() {
            public void onSuccess(String s) {
                LogHelper.d(TAG, "Firebase token=" + s);
                ActivityTracker.getInstance().updateUninstallToken(context, s);
            }

            public void onFailed(int errorCode, String message) {
            }
        });
    }
}

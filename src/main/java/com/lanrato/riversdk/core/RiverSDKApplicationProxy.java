/*
 * Mirrors the Application callbacks, with each method taking the host Application or its context
 * as a parameter. attachBaseContext runs first: it applies a locale from the LANGUAGE resource,
 * wraps the context, and resolves the ApplicationBase that onCreate later calls. onCreate stores
 * the Application in a static field, registers lifecycle callbacks, queues router initialisation
 * and sets up data monitoring. The lifecycle callbacks keep the current Activity and its
 * foreground flag up to date. The static accessors expose this shared state to the rest of the
 * SDK.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.ApplicationBase;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.LocaleContextWrapper;
import com.lanrato.riversdk.core.ActivityIntentHandler;
import com.lanrato.riversdk.core.TaskExecutor;
import com.lanrato.riversdk.core.RouterInitTask;
import com.lanrato.riversdk.core.ActivityTracker;
import com.lanrato.riversdk.core.ProxyCodeResolver;
import com.lanrato.riversdk.core.view.SDKProgressDialog;
import com.lanrato.riversdk.core.view.SnackBar;

import router.core.Router;
import router.core.common.api.config.RouterConfig;

import java.util.HashSet;
import java.util.Set;

/**
 * Application代理类
 */
public class RiverSDKApplicationProxy {

    public static final String TAG = RiverSDKApplicationProxy.class.getSimpleName();

    /**
     * Set in onCreate and null until then. getContext covers that window by falling back to the
     * current Activity.
     */
    protected static Application application;

    /**
     * Resolved from the PTCODE resource in attachBaseContext and called in onCreate. If it is
     * null, onCreate skips it.
     */
    private ApplicationBase mApplicationProxy;

    /**
     * The last Activity created or resumed. It is cleared only when that same Activity is
     * destroyed.
     */
    private static Activity mCurrentActivity;

    /**
     * True from onActivityResumed until the current Activity is paused or destroyed.
     */
    private static boolean mCurrentActivityInForeground;
    
    /**
     * Activity前后台状态
     */
    public static boolean currentActivityInForeground() {
        return mCurrentActivityInForeground;
    }
    
    /**
     * 全局Application
     */
    
    public static Application getApplication(){
    	return application;
    }

    /**
     * 全局Context
     */
    public static Context getContext() {
        // Before onCreate the Application is unknown, so the current Activity's application
        // context is used instead. Returns null when neither exists.
        if (application != null) {
            return application.getApplicationContext();
        } else {
            Activity activity = getCurrentActivity();
            if (null != activity){
                return activity.getApplicationContext(); 
            }
        }
        return null;
    }

    /**
     * 当前启动的Activity
     */
    public static Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    /**
     * attach base context
     */
    public Context attachBaseContext(Application application, Context paramContext) {
        String language = ResourceUtils.getString(paramContext, "LANGUAGE");
        // Empty text and "0" leave the locale unchanged. For example, "2" calls setLocale(2),
        // while "zh" fails to parse and is only logged.
        if (!TextUtils.isEmpty(language) && !"0".equals(language)) {
            try {
                UserInformation.getInstance().setLocale(Integer.parseInt(language));
            } catch (NumberFormatException localNumberFormatException) {
                LogHelper.e(TAG, "NumberFormatException language=" + language);
                LogHelper.e(TAG, localNumberFormatException.toString());
            } catch (Exception e) {
                LogHelper.e(TAG, "setAppLocale exception!!!!");
                LogHelper.e(TAG, e.toString());
            }
        }
        // Wrapping follows setLocale. PTCODE is read through the wrapped context, which is also
        // what the caller receives.
        Context newContext = LocaleContextWrapper.wrap(paramContext);
        mApplicationProxy = ProxyCodeResolver.resolve(ResourceUtils.getString(newContext, "PTCODE"));
        return newContext;
    }

    /**
     * 字体不随系统改变
     */
    public Resources getResources(Application application, Resources super_res) {
    	return ResourceUtils.forbidFontChange(application, super_res);
    }

    /**
     * 系统配置(包括语言等)发生了变化
     */
    public void onConfigurationChanged(Application application, Configuration newConfig) {
    	getResources(application, application.getResources());
    	LocaleContextWrapper.wrap(application.getApplicationContext());
    }

    public void onCreate(final Application app) {
        // Stored before anything else so that getApplication and getContext work for the code that
        // follows.
        application = app;
        // Callbacks are registered before the proxy's onCreate runs, so every Activity created
        // from then on is tracked.
        registerActivityListener(app);
        if (null != mApplicationProxy) {
            mApplicationProxy.onCreate(app.getApplicationContext());
        }

        // Router setup runs as a queued task on the shared executor. onActivityCreated also calls
        // Router init, so initialisation can happen more than once per process.
        RouterInitTask task = new RouterInitTask("RiverRouterInit", 3, true){

            @Override
            public void execute() {
                RouterConfig.getInstance().setExecutor(ExecutorUtils.getInstance().getExecutor());
                Router.getInstance().init(app.getApplicationContext());
            }
        };
        // Priority is raised before the task is queued and started.
        task.setThreadPriority(Thread.MAX_PRIORITY);
        TaskExecutor.getInstance().getQueue().add(task).start();

        //River SDK 数据监控初始化
        RiverDataMonitor.getInstance().init(app.getApplicationContext());

        // Class names in this set are handed to the monitor as UI to leave out. This excludes the
        // SDK's own progress dialog and snackbar.
        Set<String> igoreUIShowList = new HashSet<String>();
        //Add Ui class that you want to igore send to River monitor
        igoreUIShowList.add(SDKProgressDialog.class.getName());
        igoreUIShowList.add(SnackBar.class.getName());

        RiverDataMonitor.getInstance().addIgoreUIShowList(igoreUIShowList);
    }

    /**
     * 注册Activity生命周期回调，记录当前Activity及其前后台状态
     */
    private void registerActivityListener(Application application) {
        // Lifecycle callbacks need API 14. Below that, mCurrentActivity stays null and the
        // foreground flag stays false.
        if (Build.VERSION.SDK_INT >= 14) {
            application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle bundle) {
                    LogHelper.i(TAG, "onActivityCreated activity=" + activity);
                    // The intent is handled only for an Activity that passes the checker, but
                    // every created Activity still becomes current.
                    if(ActivityChecker.isValidActivity(activity)) {
                        ActivityIntentHandler.handle(activity, activity.getIntent());
                    }
                    // The new Activity becomes current here, before its onActivityResumed. So when
                    // A launches B, current becomes B while the flag still reads true from A. A's
                    // later pause does not clear the flag, because A is no longer current.
                    mCurrentActivity = activity;
                    // BaseSDKApi.onDestroy tears the router down with the last Activity, so a new
                    // one (config change, relaunch in the same process) initialises it again.
                    Router.getInstance().init(activity.getApplicationContext());
                }

                @Override
                public void onActivityDestroyed(Activity activity) {
                    LogHelper.i(TAG, "onActivityDestroyed activity=" + activity);
                    // Destroying an older Activity leaves the current one untouched. Only the
                    // current Activity's destruction clears it.
                    if (activity.equals(mCurrentActivity)) {
                        mCurrentActivity = null;
                        mCurrentActivityInForeground = false;
                    }
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    LogHelper.i(TAG, "onActivityPaused activity=" + activity);
                    // The tracker is notified for every Activity, whereas the foreground flag
                    // drops only for the current one.
                    ActivityTracker.getInstance().onActivityPaused(activity);
                    if (activity.equals(mCurrentActivity)) {
                        mCurrentActivityInForeground = false;
                    }
                }

                @Override
                public void onActivityResumed(Activity activity) {
                    LogHelper.i(TAG, "onActivityResumed activity=" + activity);
                    ActivityTracker.getInstance().onActivityResumed(activity);
                    mCurrentActivity = activity;
                    mCurrentActivityInForeground = true;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                    LogHelper.i(TAG, "onActivitySaveInstanceState activity=" + activity);
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    LogHelper.i(TAG, "onActivityStarted activity=" + activity);
                }

                @Override
                public void onActivityStopped(Activity activity) {
                    LogHelper.i(TAG, "onActivityStopped activity=" + activity);
                }
            });
        }
    }

    /**
     * 程序终止时执行
     */
    public void onTerminate(Application application) {}

    /**
     * 低内存状态时执行
     */
    public void onLowMemory(Application application) {}

    /**
     * 程序在内存清理的时候执行
     */
    public void onTrimMemory(Application application, int level) {}

}

/*
 * Adapts the BaseSDKApi entry points for the game: each call is logged, then handed to singleton
 * managers for login, account binding, web pages, sharing, role reporting, tracking and Firebase.
 * sqSDKInit builds a dependency graph of init tasks on a TaskChain. onCreate and onResume add
 * their own chain nodes declared to depend on the node named ADPluginInitTask, so their setup
 * waits for that step. Login-type calls register a wrapped callback in the LOGIN slot of
 * SDKCallbackInstance; when the manager answers they read that slot again and fall back to the
 * caller's callback only if it is empty. Shared state lives in singletons such as UserInformation,
 * SdkInformation, GlobalUserInfo, AccountCacheManager and FloatViewManager, which the lifecycle,
 * logout and account-switch paths set up or reset.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.AssetUtils;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.BaseSDKApi;
import com.lanrato.riversdk.core.callback.Callback2;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance.SDKCallbackType;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialogUtils;
import com.lanrato.riversdk.core.firebase.analytics.AnalyticsManager;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.firebase.remoteconfig.RemoteConfigManager;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.ActivityIntentHandler;
import com.lanrato.riversdk.core.KakaoShareManager;
import com.lanrato.riversdk.core.LocaleContextWrapper;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.DataMap;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.BasePurchaseBusiness;
import com.lanrato.riversdk.core.ResupplyManager;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.share.ShareAwardInfo;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.task.TaskChain;
import com.lanrato.riversdk.core.TaskExecutor;
import com.lanrato.riversdk.core.task.TaskNode;
import com.lanrato.riversdk.core.ActivityTracker;
import com.lanrato.riversdk.core.tracker.TrackerConfig;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.GlobalApiUnionManager;
import com.lanrato.riversdk.global.ServerUrls;
import com.lanrato.riversdk.global.AgeCallback;
import com.lanrato.riversdk.global.PrivacyCallback;
import com.lanrato.riversdk.global.floatview.FloatViewManager;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.ADPluginInitTask;
import com.lanrato.riversdk.global.CallbackTask;
import com.lanrato.riversdk.global.FacebookInitTask;
import com.lanrato.riversdk.global.FirebaseIdTask;
import com.lanrato.riversdk.global.InitSDKParamsTask;
import com.lanrato.riversdk.global.OtherInitTask;
import com.lanrato.riversdk.global.SDKUpdateTask;
import com.lanrato.riversdk.global.login.manager.AccountBindManager;
import com.lanrato.riversdk.global.BaseLoginManager;
import com.lanrato.riversdk.global.GlobalLoginManager;
import com.lanrato.riversdk.global.AccountCacheManager;
import com.lanrato.riversdk.global.model.GlobalUserInfo;
import com.lanrato.riversdk.global.model.ShareConfig;
import com.lanrato.riversdk.global.GlobalFirebaseManager;
import com.lanrato.riversdk.global.GlobalPopupManager;
import com.lanrato.riversdk.global.AsyncGooglePurchaseBusiness;
import com.lanrato.riversdk.global.GlobalPurchaseBusiness;
import com.lanrato.riversdk.global.AuthorizedButtonFactory;
import com.lanrato.riversdk.global.BusinessCallUtil;
import com.lanrato.riversdk.global.LocaleUtils;
import com.lanrato.riversdk.global.PrivacyManager;
import com.lanrato.riversdk.global.webview.WebUrlUtils;
import com.lanrato.riversdk.global.webview.WebViewLauncher;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GlobalSDKApi extends BaseSDKApi {
    /**
     * Log tag for this class's LogHelper calls.
     */
    public static final String TAG = "GlobalSDKApi";
    
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        LogHelper.d(TAG, "onActivityResult activity="+activity +" requestCode="+requestCode +" resultCode="+resultCode +" data="+intent);
        // The base class sees the result first. Then the share manager and the login manager each
        // get the same result; no request code is filtered here, so each of them must ignore codes
        // that are not its own.
        super.onActivityResult(activity, requestCode, resultCode, intent);

        KakaoShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
        GlobalLoginManager.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }
    
    
    @Override
    public void onCreate(final Activity activity) {
        LogHelper.d(TAG, "onCreate activity="+activity);
        // Application context, Application and launch Intent are captured up front because the
        // chain node below may run later, after the Activity has moved on.
        final Context appContext = activity.getApplicationContext();
        final Application application = activity.getApplication();
        final Intent intent = activity.getIntent();

        // The work runs as a chain node named GlobalSDKOnCreate, declared to depend on the node
        // named ADPluginInitTask that sqSDKInit adds, so it waits for that init step rather than
        // running at once.
        TaskExecutor.getInstance().newChain()
                .add(new TaskNode("GlobalSDKOnCreate") {
                    @Override
                    public void execute() {
                        LogHelper.i(TAG, "the app keyhash: " + ActivityChecker.getKeyHash(appContext));
                        // The launch intent is given to the Firebase manager first, then to
                        // ActivityIntentHandler; onNewIntent later forwards new intents only to
                        // the Firebase manager.
                        GlobalFirebaseManager.getInstance().handleLaunchIntent(appContext, intent);
                        ActivityIntentHandler.handle(appContext, intent);

                        Activity actitity = RiverSDKApplicationProxy.getCurrentActivity();
                        //这里如果出现activity还没有创建的情况，需要延迟处理
                        int retryTimes = 3;
                        // Polls for a usable current Activity at most 3 times, 500 ms apart, which
                        // blocks the thread running this node for up to about 1.5 s. If all three
                        // tries fail, setup below still runs with the last value returned, which
                        // may not be a valid Activity.
                        while (!CommonUtils.isValidActivity(actitity) && retryTimes > 0) {
                            try {
                                Thread.sleep(500);
                                actitity = RiverSDKApplicationProxy.getCurrentActivity();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            retryTimes --;
                        }
                        // The tracker is set up twice: once with the polled Activity and once with
                        // the Application.
                        TrackerConfig.getInstance().setup(actitity);
                        TrackerConfig.getInstance().setup(application);
                        // Firebase remote config
                        FirebaseWrapper.getInstance().initAndUpdateRemoteConfigCallback(activity, new FirebaseWrapper.RemoteConfigCallback() {
                            @Override
                            public void onComplete(FirebaseRemoteConfig remoteConfig) {
                                // The config value is read under a key that RemoteConfigManager
                                // derives from the context, while the event list uses the fixed
                                // key predictionEvents; events are saved before the config.
                                String config = remoteConfig.getString(RemoteConfigManager.getConfigKey(appContext));
                                String events = remoteConfig.getString("predictionEvents");
                                RemoteConfigManager.getInstance().saveEvents(appContext, events);
                                RemoteConfigManager.getInstance().saveConfig(appContext, config);
                            }
                        });
                    }
                })
                .dependsOn("ADPluginInitTask")
                .start();
    }
    
    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy activity="+activity);
        // The base class is torn down first. The float view, GlobalUserInfo, share manager and
        // login manager are then released, and onResume calls GlobalUserInfo.initIfNeeded to build
        // that state again.
        super.onDestroy(activity);
        FloatViewManager.getInstance().destroy();
        GlobalUserInfo.getInstance().clear();
        KakaoShareManager.getInstance().onDestroy(activity.getApplicationContext());
        GlobalLoginManager.getInstance().dispose(activity);
    }
        
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        LogHelper.d(TAG, "onNewIntent activity="+activity +" intent="+intent);
        super.onNewIntent(activity, intent);
        // New intents go only to the Firebase manager; unlike onCreate, ActivityIntentHandler does
        // not see them.
        GlobalFirebaseManager.getInstance().handleNewIntent(activity, intent);
    }
    
    
    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity="+activity);
        super.onPause(activity);
        // Pairs with onResume: the float view is hidden on pause and brought back on resume.
        FloatViewManager.getInstance().hideFloatView(activity);
    }
    
    @Override
    public void onResume(final Activity activity) {
        LogHelper.d(TAG, "onResume activity="+activity);
        final Context appContext = activity.getApplicationContext();
        // The float view is resumed at once on the calling thread; everything else waits in the
        // chain node below.
        FloatViewManager.getInstance().resumeFloatView(activity);
        // This node is added on every resume, so each init call below runs again each time; any
        // skipping of repeat work is left to the called classes.
        TaskExecutor.getInstance().newChain()
                .add(new TaskNode("GlobalSDKOnResume") {
                    @Override
                    public void execute() {
                        TrackerConfig.getInstance().initSdk(appContext);
                        // SdkInformation is given the fully qualified name of a config class as a
                        // string.
                        SdkInformation.getInstance().initOnce(appContext, "com.lanrato.riversdk.core.config.SDKConfig");
                        UserInformation.getInstance().init(appContext);
                        GlobalUserInfo.getInstance().initIfNeeded(appContext);
                        // The advertising-id init uses the SDK's global context, not appContext.
                        SdkInformation.getInstance().initAdIdAsync(RiverSDKApplicationProxy.getContext());
                    }
                })
                .dependsOn("ADPluginInitTask")
                .start();
    }
    
    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity="+activity);
        super.onStop(activity);
    }
    
    @Override
    protected int getPurchaseErrDialogThemeColorRes(Context context) {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context="+context);
        // The color is looked up by resource name at run time, and the resolved color value is
        // returned, not the resource id.
        return context.getResources().getColor(ResourceUtils.getColorId(context, "g1_sdk_purchase_error_dialog_theme_color"));
    }
    
    @Override
    public BasePurchaseBusiness createPurchaseBusiness(String purchaseMode) {
    	LogHelper.d(TAG, "createPurchaseBusiness purchaseMode="+purchaseMode);
        // Only the exact string "2" gives the async business. Any other value, including null or
        // "1", gives GlobalPurchaseBusiness; "2".equals(null) is false, so null does not throw.
        if ("2".equals(purchaseMode)) {
            return new AsyncGooglePurchaseBusiness();
        } else {
            return new GlobalPurchaseBusiness();
        }
    }

    @Override
    public void sqSDKInit(Activity activity, SDKCallback callback){
        LogHelper.d(TAG, "sqSDKInit activity="+activity +" callback="+callback);
        Context appContext = activity.getApplicationContext();
        // The INIT callback is registered before the chain is built, so it is already in place
        // when the first task runs.
        SDKCallbackInstance.getInstance().register(SDKCallbackType.INIT, callback);

        // Dependency graph: InitSDKParamsTask is the root. AD plugin init and SDK update follow
        // it, and CallbackTask and FirebaseIdTask follow AD plugin init. Nothing here makes
        // CallbackTask wait for SDK update, OtherInitTask or the Facebook task.
        TaskChain chain = TaskExecutor.getInstance().newChain();

        TaskNode initParamsTask = new InitSDKParamsTask(appContext, this);
        TaskNode adPluginInitTask = new ADPluginInitTask(appContext, this);
        TaskNode facebookInitTask = new FacebookInitTask(appContext, this);
        TaskNode callbackTask = new CallbackTask(appContext, this);
        TaskNode sdkUpdateTask = new SDKUpdateTask(appContext, this);
        TaskNode otherInitTask = new OtherInitTask(appContext, this);
        TaskNode firebaseIdTask = new FirebaseIdTask(appContext);

        chain.add(initParamsTask);
        chain.add(adPluginInitTask).dependsOn(initParamsTask);
        chain.add(sdkUpdateTask).dependsOn(initParamsTask);

        // A node is added by name only, with no body and no dependencies declared here.
        // OtherInitTask and FacebookInitTask both wait on it as well as on their other
        // prerequisite.
        TaskNode routerInit = chain.add("RiverRouterInit");
        chain.add(otherInitTask).dependsOnAll(new TaskNode[]{adPluginInitTask, routerInit});
        chain.add(facebookInitTask).dependsOnAll(new TaskNode[]{initParamsTask, routerInit});
        chain.add(callbackTask).dependsOn(adPluginInitTask);
        chain.add(firebaseIdTask).dependsOn(adPluginInitTask);

        chain.start();
    }
	
    @Override
    public void sqSDKReportServerCode(Activity activity, final String serverCode, final String roleId, final String roleName) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity="+activity +" serverCode="+serverCode +" roleId="+roleId +" roleName="+roleName);
        // The four fields this overload lacks (role level, VIP level, diamonds, castle level) are
        // sent as empty strings, and the report runs on the caller's thread, unlike the Bundle
        // overload.
        handleReportServerApi(activity, serverCode, roleId, roleName, "", "", "", "");
    }

    @Override
    public void sqSDKReportServerCode(final Activity activity, Bundle paramsBundle) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity="+activity +" paramsBundle="+paramsBundle);
        // A null bundle ends the call after an error log; nothing is cached or reported.
        if (null == paramsBundle) {
            LogHelper.e("msg", "params is null!!!");
            return;
        }

        // Bundle.getString with a default returns "" for a missing key or a null value, so every
        // field reaches the report as a non-null string.
        final String serverCode = paramsBundle.getString("serverCode", "");
        final String roleId = paramsBundle.getString("roleId", "");
        final String roleName = paramsBundle.getString("roleName", "");
        final String roleLevel = paramsBundle.getString("roleLevel", "");
        final String vipLevel = paramsBundle.getString("vipLevel", "");
        final String diamonds = paramsBundle.getString("diamonds", "");
        final String castleLevel = paramsBundle.getString("castleLevel", "");
        // Values are read on the caller's thread, but the whole report, including its dialogs and
        // cache writes, runs on an ExecutorUtils thread.
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                handleReportServerApi(activity, serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel);
            }
        });
    }
    
    @Override
    public void sqSDKOpenLink(final Activity activity, final String url, final ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKOpenLink activity="+activity +" url="+url +" callback="+callback);
        Runnable r;
        // The callback picks the path. Without one, the raw url is opened through WebViewUtil.
        // With one, the callback is registered in the WEBVIEW slot and the url is first passed
        // through getWebUrl and then buildUrl before WebViewLauncher opens it.
        if (null == callback) {
            r = new Runnable() {
                @Override
                public void run() {
                    WebViewUtil.openUrl(activity, url);
                }
            };
        } else {
            r = new Runnable() {
                @Override
                public void run() {
                    SDKCallbackInstance.getInstance().register(SDKCallbackType.WEBVIEW, callback);
                    WebViewLauncher.open(activity, WebUrlUtils.buildUrl(WebUrlUtils.getWebUrl(url)));
                }
            };
        }
        // Both paths are run through ExecutorUtils rather than on the calling thread.
        ExecutorUtils.getInstance().execute(r);
    }
    
    @Override
    @Deprecated
    public void sqSDKReportGoogleEvent(final Context context, String tag, final String event) {
        LogHelper.d(TAG, "sqSDKReportGoogleEvent context="+context +" label="+tag +" value="+event);
        // The base class handles the event first; the remote-config step below is extra to it.
        super.sqSDKReportGoogleEvent(context, tag, event);
        final Context appContext = context.getApplicationContext();
        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // The minimum fetch interval is one hour (3600 s), so a fetch made sooner can be served
        // from the cached values.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        firebaseRemoteConfig.setConfigSettingsAsync(settings);
        firebaseRemoteConfig
                .fetchAndActivate()
                .addOnCompleteListener(new OnCompleteListener<Boolean>() {
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        // A failed fetch is only not logged; the code below still runs and reads
                        // whatever values remote config currently holds.
                        if (task.isSuccessful()) {
                            boolean updated = task.getResult();
                            LogHelper.d(TAG, "Config params updated: " + updated);
                        }
                        try {
                            String logLevelStr = firebaseRemoteConfig.getString("log_level");
                            // Both values must parse as integers, otherwise NumberFormatException
                            // is caught and printed and nothing is logged. Example: log_level "10"
                            // and event "8" gives 8 < 10, so it returns; event "12" logs an event
                            // named level_up_10.
                            int levelUp = Integer.parseInt(event);
                            int logLevel = Integer.parseInt(logLevelStr);
                            if (levelUp < logLevel) {
                                return;
                            }
                            String eventMsgKey = String.format("level_up_%s", logLevel);
                            FirebaseAnalytics.getInstance(appContext).logEvent(eventMsgKey, new Bundle());
                        } catch (Exception ignore) {
                            ignore.printStackTrace();
                        }
                    }
                });
    }
    
    @Override
    public void sqSDKTrackGameEvent(final String eventType, final String eventMsgKey, final String eventMsgValue) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType="+eventType +" eventName="+eventMsgKey +" eventValue="+eventMsgValue);
        // The monitor is told right away on the calling thread; eventType goes only to the
        // monitor, not to the checks below.
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventMsgKey, eventMsgValue);
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The current Activity is taken when the runnable runs, so it can differ from the
                // one active when the event was tracked.
                Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
                GameReviewManager.getInstance().checkShowReviewDialog(activity, eventMsgKey, eventMsgValue);

                GlobalPopupManager.getInstance().onGameEvent(activity, eventMsgKey);
            }
        });
    }
    
    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLoginView activity="+activity +" callback="+callback);
        HashMap<String, Object> eventParams = new HashMap<>();
        // login_start is tracked with an empty parameter map here, while login adds the user type.
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", eventParams);
        // No callback is passed to presentLoginView, so the game hears the result only through
        // this registered, wrapped LOGIN callback.
        SDKCallbackInstance.getInstance().register(SDKCallbackType.LOGIN, wrapLoginSDKCallback(activity, callback));
        GlobalLoginManager.getInstance().presentLoginView(activity);
    }
    
    @Override
    public void sqSDKLogout(final Context context, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLogout context="+context +" callback="+callback);
        // When no user is logged in, the callback gets code 0 with the localized
        // g1_toast_login_info text, and the login manager is never called.
        if (!UserInformation.getInstance().isLoggedIn()) {
            errorCallback(0, ResourceUtils.getString(context, "g1_toast_login_info"), callback);
            return;
        }
        // The user type is read before the async logout so that the success log names the type
        // that was logged out.
        final UserType userType = UserInformation.getInstance().getUserType();
        LogHelper.i(TAG, "sqSDKLogout userType = " + userType);
        GlobalLoginManager.getInstance().logout(context, userType, new ResultCallback<Map<String,String>>() {
            
            @Override
            public void onSuccess(int errCode, Map<String, String> result) {
                LogHelper.i(TAG, "sqSDKLogout success!! userType = " + userType);
                LogHelper.i(TAG, errCode, result);
                // Local state is cleared only after the server-side logout succeeds: float view,
                // its cached function info and url, and the analytics user id. The callback is
                // told last.
                FloatViewManager.getInstance().destroy();
                AccountCacheManager.getInstance().setFloatViewFunInfo(context, (FunctionInfo) null);
                AccountCacheManager.getInstance().setFloatViewUrl(context, "");
                AnalyticsManager.getInstance().setUserId(context, "");
                callback.onResult(errCode, result);
            }
            
            @Override
            public void onFailure(int errCode, String msg) {
                // On failure or error no local state is cleared; the callback just gets the code
                // and message through errorCallback.
                errorCallback(errCode, msg, callback);
            }
            
            @Override
            public void onError(int errCode, String msg) {
                errorCallback(errCode, msg, callback);
            }
        });
    }
    
    @Override
    public void sqSDKFacebookLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFacebookLogin activity="+activity +" callback="+callback);
        // Facebook and Google go through switchAccount, not login, so on success they also reset
        // the float view and the analytics user id.
        switchAccount(activity, UserType.FACEBOOK_TYPE, callback);
    }
    
    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGoogleLogin activity="+activity +" callback="+callback);
        switchAccount(activity, UserType.GOOGLE_TYPE, callback);
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKTwitterLogin activity="+activity +" callback="+callback);
        // Twitter uses the plain login path with no support check, unlike Line, Naver and Huawei
        // below.
        login(activity, UserType.TWITTER_TYPE, callback);
    }

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKLineLogin activity="+activity +" callback="+callback);
        Context appContext = activity.getApplicationContext();
        UserType userType = UserType.LINE_TYPE;
        // Only types that AuthorizedButtonFactory reports as supported for this app go on to
        // login; otherwise the call ends after the error log.
        if (AuthorizedButtonFactory.isThirdLoginSupported(appContext, userType)) {
            login(activity, userType, callback);
        } else {
            LogHelper.e(TAG, "Line Login Unsupported!!!");
        }
    }
    
    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKNaverLogin activity="+activity +" callback="+callback);
        Context appContext = activity.getApplicationContext();
        UserType userType = UserType.NAVER_TYPE;
        if (AuthorizedButtonFactory.isThirdLoginSupported(appContext, userType)) {
            login(activity, userType, callback);
        } else {
            LogHelper.e(TAG, "Naver Login Unsupported!!!");
        }
    }
    
    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKHuaweiLogin activity="+activity +" callback="+callback);
        Context appContext = activity.getApplicationContext();
        UserType userType = UserType.HUAWEI_TYPE;
        if (AuthorizedButtonFactory.isThirdLoginSupported(appContext, userType)) {
            login(activity, userType, callback);
        } else {
            LogHelper.e(TAG, "HUAWEI Login Unsupported!!!");
        }
    }
    
    @Override
    public void sqSDKGuestLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGuestLogin activity="+activity +" callback="+callback);
        // Guest login uses the plain login path with the ANYNOMOUS_TYPE user type.
        login(activity, UserType.ANYNOMOUS_TYPE, callback);
    }
    
    @Override
    public void sqSDKAutoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKAutoLogin activity="+activity +" callback="+callback);
        // A call that comes too soon after the last one is dropped with only a warning; the
        // callback gets no result for it.
        if (CommonUtils.isRapidClick()) {
            LogHelper.w(TAG, "sqSDKAutoLogin click too fast!");
            return;
        }
        // Order is the age gate, then privacy consent, then autoLogin. An under-age result exits the
        // app; a refused privacy prompt ends the flow without calling the callback.
        PrivacyManager.getInstance().checkAgeRequirement(activity, new AgeCallback() {

            @Override
            public void satifyRequiredAge() {
                showPrivacyDialog(activity, callback);
            }

            @Override
            public void underRequiredAge() {
                PrivacyManager.getInstance().exitApp();
            }
        });
    }
    
    @Override
    public void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentUserCenterView activity="+activity +" callback="+callback);
        // Logged-out users get a toast and no page; the callback is registered only once the login
        // check passes.
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }
        SDKCallbackInstance.getInstance().register(SDKCallbackType.WEBVIEW, callback);
        // The account page is opened by WebType with a null extra argument, so WebViewLauncher
        // builds the url.
        WebViewLauncher.open(activity, WebViewUtil.WebType.ACCOUNT, null);
    }
    
    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentFAQView activity="+activity +" callback="+callback);
        // The personalized FAQ url is built first; for a logged-out user it is then replaced by
        // the default FAQ url.
        String faqUrl = WebViewLauncher.getUrl(activity, WebViewUtil.WebType.FAQ, null);
        if (!(UserInformation.getInstance().isLoggedIn())) {
            faqUrl = WebUrlUtils.getDefaultFaqUrl();
        }
        WebViewUtil.openUrl(activity, faqUrl);
    }
    
    @Override
    public void sqSDKPresentLocalFAQView(final Activity activity, ShowViewCallback callback) {
        LogHelper.d(TAG, "sqSDKPresentLocalFAQView activity="+activity +" callback="+callback);
        String path = LocaleUtils.getFaqPath(activity.getApplicationContext());
        // The FAQ page is looked up among the app's assets at a path chosen by the current locale.
        boolean isExist = AssetUtils.assetExists(activity.getApplicationContext(), path);
        if (isExist) {
            String filePath = "file:///android_asset/" + path;
            WebViewLauncher.open(activity, filePath);
        } else {
            LogHelper.e(TAG, "the game is not supported the local FAQ function!!!");
        }
    }
    
    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int lang) {
        LogHelper.d(TAG, "sqSDKSetLocalLanguage activity="+activity +" iso="+lang);
        // lang is an integer code; LocaleContextWrapper.createConfiguration turns it into a
        // Configuration whose locale is used below.
        UserInformation.getInstance().setLocale(lang);
        Configuration configuration = LocaleContextWrapper.createConfiguration(activity.getApplicationContext(), lang);
        // The locale is applied three times: as the stored int in UserInformation, on the app's
        // resources (the SDK's texts), and as a language/country pair derived through a Configuration.
        LocaleContextWrapper.applyLocale(activity.getApplicationContext(), configuration.locale);
        LocaleUtils.configAppLanguage(configuration.locale.getLanguage(), configuration.locale.getCountry());
    }
    
    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback="+callback);
        // The base class gets the callback even when it is null; the null check only stops it
        // being registered in the SWITCH slot.
        super.sqSDKSetSwitchAccountCallback(callback);
        if (null == callback) {
            LogHelper.e(TAG, "sqSDKSetSwitchAccountCallback the callback is null!");
            return;
        }
        SDKCallbackInstance.getInstance().register(SDKCallbackType.SWITCH, callback);
    }
    
    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback="+callback);
        // As with the switch callback, the base class is told first and only a non-null callback
        // is registered in the ACCOUNT_BINDINFO slot.
        super.sqSDKSetAccountBindCallback(callback);
        if (null == callback) {
            LogHelper.e(TAG, "sqSDKSetAccountBindCallback the callback is null!");
            return;
        }
        SDKCallbackInstance.getInstance().register(SDKCallbackType.ACCOUNT_BINDINFO, callback);
    }
    
    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity="+activity +" callback="+callback);
        // The game callback is wrapped into ActivityTracker's result callback. Success passes the
        // status code and data map through unchanged, and both failure kinds go through
        // errorCallback.
        ActivityTracker.getInstance().setResultCallback(new ResultCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int statusCode, Map<String, String> data) {
                callback.onResult(statusCode, data);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                errorCallback(statusCode, errorMsg, callback);
            }

            @Override
            public void onError(int statusCode, String errorMsg) {
                errorCallback(statusCode, errorMsg, callback);
            }
        });
    }
    
    @Override
    public void sqSDKOpenGameHelper(final Activity activity) {
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity="+activity);
        // Two guards in order: a logged-in user, then a non-empty role id. TextUtils.isEmpty
        // treats null as empty, so a missing role id shows the choose-role toast.
        if (!UserInformation.getInstance().isLoggedIn()) {
            ToastUtil.toastByResName(activity, "g1_toast_login_info");
            return;
        }
        if (TextUtils.isEmpty(UserInformation.getInstance().getRoleId())) {
            ToastUtil.toastByResName(activity, "g1_toast_choose_role_info");
            return;
        }
        activity.startActivity(new Intent(activity, GameHelperActivity.class));
    }
    
    @Override
    public void sqSDKBindPlatform(Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKBindPlatform activity="+activity +" userType="+userType +" callback="+callback);
        // The bind result is rebuilt by createBindInfo, so the game gets the same map shape as for
        // unbind.
        AccountBindManager.getInstance().bindPlatform(activity, userType, new ResultCallback<Map<String,String>>() {
            
            @Override
            public void onSuccess(int errCode, Map<String, String> info) {
                LogHelper.i(TAG, "bind success! userType = " + userType.name());
                LogHelper.i(TAG, errCode, info);
                // The success code from the bind manager is passed to the game unchanged.
                callback.onResult(errCode, createBindInfo(userType, info));
            }
            
            @Override
            public void onFailure(int errCode, String msg) {
                LogHelper.w(TAG, "bind fail! userType = " + userType + "statusCode = " + errCode + " errorMsg=" + msg);
                errorCallback(errCode, msg, callback);
            }
            
            @Override
            public void onError(int errCode, String msg) {
                LogHelper.e(TAG, "bind error! userType = " + userType + " errorMsg=" + msg);
                errorCallback(errCode, msg, callback);
            }
        });
    }
    
    @Override
    public void sqSDKUnbindPlatform(Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKUnbindPlatform activity="+activity +" userType="+userType +" callback="+callback);
        // Mirrors bind: success goes through createBindInfo, failure and error through
        // errorCallback.
        AccountBindManager.getInstance().unbindPlatform(activity, userType, new ResultCallback<Map<String,String>>() {
            
            @Override
            public void onSuccess(int errCode, Map<String, String> info) {
                LogHelper.i(TAG, "unbind success! userType = " + userType.name());
                LogHelper.i(TAG, errCode, info);
                callback.onResult(errCode, createBindInfo(userType, info));
            }
            
            @Override
            public void onFailure(int errCode, String msg) {
                LogHelper.w(TAG, "unbind fail! userType = " + userType + "statusCode = " + errCode + " errorMsg=" + msg);
                errorCallback(errCode, msg, callback);
            }
            
            @Override
            public void onError(int errCode, String msg) {
                LogHelper.e(TAG, "unbind error! userType = " + userType + " errorMsg=" + msg);
                errorCallback(errCode, msg, callback);
            }
        });
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity activity, final SocialType socialType,
            final String logId, final Uri imgUri,
            final String serverId, final String roleId, final String roleName,
            final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity="+activity +" socialType="+socialType +" awardId="+logId +" imgUri="+imgUri +" serverId="+serverId +" roleId="+roleId +" roleName="+roleName +" callback="+callback);
        // The share objects are built on an ExecutorUtils thread, and a new default ShareConfig is
        // made for every share call.
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // logId becomes the last ShareAwardInfo argument; the log above calls it awardId.
                ShareAwardInfo shareInfo = new ShareAwardInfo(serverId, roleId, roleName, logId);
                ShareConfig shareConfig = new ShareConfig();
                SocialShareManager.getInstance().shareImageWithAward(activity, shareConfig, shareInfo, socialType, imgUri, callback);
            }
        });
    }

    /**
     * init ad sdk
     */
    public void initAdSdk(Context context, DataMap sdkConfigMap) {
        // Builds the signed install-info request parameters from the SDK config map and hands
        // them, together with the map, to TrackerConfig.initAdSdk.
        LogHelper.d(TAG, "initAdSdk context="+context +" sdkConfigMap="+sdkConfigMap);
        // The endpoint is the server base url with install_info appended.
        String url = ServerUrls.getBaseUrl() + "install_info";
        String timeStamp = CommonUtils.currentTimeStamp();
        String secretKey = sdkConfigMap.getStringData("SECRETKEY");
        String productId = sdkConfigMap.getStringData("PRODUCTID");
        String gameCode = sdkConfigMap.getStringData("GAMECODE");
        // The sign input joins product id, game code, timestamp and secret key in that order with
        // no separator, for example P + G + T + K gives PGTK. Changing the order changes the sign.
        String encryStr = productId + gameCode + timeStamp + secretKey;
        String sign = EncryptUtils.encrypt(encryStr);

        // The secret key is used only in the sign and is not put in the Bundle; the product id is
        // sent under the key gameId.
        Bundle params = new Bundle();
        params.putString("gameId", productId);
        params.putString("timeStamp", timeStamp);
        params.putString("gameCode", gameCode);
        params.putString("sign", sign);
        params.putString("url", url);
        TrackerConfig.getInstance().initAdSdk(context, sdkConfigMap, params);
    }

    private void handleAutoLoginFailed(Activity activity, int errCode, String msg, SDKCallback callback) {
        LogHelper.d(TAG, "handleAutoLoginFailed activity="+activity +" errorCode="+errCode +" errorMsg="+msg +" callback="+callback);
        // The failure goes to whichever login manager getLoginManager picks for the app context,
        // together with the caller's raw callback, not the wrapped one.
        GlobalLoginManager.getInstance().getLoginManager(activity.getApplicationContext()).handleAutoLoginFailed(activity, errCode, msg, callback);
    }

    private void handleReportServerApi(Activity activity, String serverCode, String roleId, String roleName, String roleLevel, String vipLevel, String diamonds, String castleLevel) {
        LogHelper.d(TAG, "handleReportServerApi activity="+activity +" serverCode="+serverCode +" roleId="+roleId +" roleName="+roleName +" roleLevel="+roleLevel +" vipLevel="+vipLevel +" diamonds="+diamonds +" castleLevel="+castleLevel);
        // Order: cache the role locally, report to the server asynchronously, check resupply,
        // notify Firebase, claim any pre-register reward, show any custom dialog, then report to the union
        // manager. None of these wait on the server report's result.
        final RoleData roleData = new RoleData(serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel);
        AccountCacheManager.getInstance().saveRoleInfo(activity, serverCode, roleId, roleName, roleLevel);
        reportServerCodeAndRoleInfo(activity, roleData);
        ResupplyManager.getInstance().handleEnterServer(activity);

        GlobalFirebaseManager.getInstance().onRoleReport(roleData);
        // A pending Firebase notification is shown right after the role report is recorded.
        GlobalFirebaseManager.getInstance().showPendingNotification(activity);
        // A fresh mode-"1" purchase business is passed as the server action, so the reward claim
        // always uses the default GlobalPurchaseBusiness regardless of the configured mode.
        getPurchaseBusiness().getGooglePreRegisterRewardIfNeed(activity, serverCode, roleId, roleName, createPurchaseBusiness("1"));
        // This path uses hasDialog to decide on the custom dialog, while the login paths use
        // canShow.
        if (CustomDialogUtils.hasDialog(activity)) {
            CustomDialogUtils.getInstance().showDialog(activity);
        }
        // The union report also carries the privacy manager's review parameters.
        GlobalApiUnionManager.getInstance().reportRole(activity, roleData, PrivacyManager.getInstance().buildReviewParams());
    }

    private void showPrivacyDialog(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "showPrivacyDialog activity="+activity +" callback="+callback);
        // Only an accepted privacy prompt continues to autoLogin; a refusal is logged and nothing
        // else happens.
        PrivacyManager.getInstance().checkPrivacy(activity, new PrivacyCallback() {

            @Override
            public void onRefusePrivacy() {
                LogHelper.w(TAG, "login showPrivacyDialog onRefusePrivacy");
            }

            @Override
            public void onAcceptPrivacy() {
                LogHelper.i(TAG, "login showPrivacyDialog onAcceptPrivacy");
                autoLogin(activity, callback);
            }
        });
    }

    private void autoLogin(final Activity activity, final SDKCallback callback) {
        LogHelper.d(TAG, "autoLogin activity="+activity +" callback="+callback);
        HashMap<String, Object> eventParams = new HashMap<>();
        // As in presentLoginView, login_start is tracked with an empty parameter map.
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", eventParams);

        // The wrapped callback is registered before autoLogin starts, so a success result normally
        // finds it in the LOGIN slot below.
        SDKCallbackInstance.getInstance().register(SDKCallbackType.LOGIN, wrapLoginSDKCallback(activity, callback));
        GlobalLoginManager.getInstance().autoLogin(activity, new ResultCallback<Map<String, String>>() {

            @Override
            public void onSuccess(int errCode, Map<String, String> info) {
                LogHelper.i(TAG, "sqSDKAutoLogin success-------->");
                LogHelper.i(TAG, errCode, info);
                // The welcome toast is shown before the result is delivered.
                GlobalLoginManager.getInstance().showWelcomeToast(activity);

                // prefer the registered login callback, fall back to the caller's one
                Callback2 sdkCallback;
                SDKCallbackInstance instance = SDKCallbackInstance.getInstance();
                // The caller's raw callback is used only when the LOGIN slot is empty; in that
                // case the Firebase steps of the wrapper are skipped.
                Callback2 oldCallback = instance.get(SDKCallbackType.LOGIN);
                if (null == oldCallback) {
                    sdkCallback = callback;
                } else {
                	sdkCallback = oldCallback;
                }
                GlobalLoginManager.getInstance().callbackToGame(info, sdkCallback);

                // A NEED_COMPLETE value of exactly "1" shows the user-info tip and skips the
                // custom dialog; any other value, or a missing key, lets the custom dialog show if
                // canShow allows it.
                if ("1".equals(info.get("NEED_COMPLETE"))) {
                    BaseLoginManager.showUserInfoTipDialog(activity);
                } else if (CustomDialogUtils.canShow(activity)) {
                    CustomDialogUtils.getInstance().showDialog(activity);
                }
            }
            
            @Override
            public void onFailure(int errCode, String msg) {
                LogHelper.w(TAG, "autologin fail! statusCode = " + errCode + " errorMsg=" + msg);
                // Failure and error both go to handleAutoLoginFailed with the same code and
                // message.
                handleAutoLoginFailed(activity, errCode, msg, callback);
            }
            
            @Override
            public void onError(int errCode, String msg) {
                LogHelper.w(TAG, "autologin error! statusCode = " + errCode + " errorMsg=" + msg);
                handleAutoLoginFailed(activity, errCode, msg, callback);
            }
        });
    }

    private void login(final Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.d(TAG, "login activity="+activity +" userType="+userType +" callback="+callback);
        HashMap<String,Object> eventParams = new HashMap<>();
        // Unlike presentLoginView and autoLogin, login_start here carries the user type as a
        // string.
        eventParams.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", eventParams);

        SDKCallbackInstance.getInstance().register(SDKCallbackType.LOGIN, wrapLoginSDKCallback(activity, callback));
        // No extra data is passed to the login manager for this path (null third argument).
        GlobalLoginManager.getInstance().login(activity, userType, null, new ResultCallback<Map<String, String>>() {
            
            @Override
            public void onSuccess(int errCode, Map<String, String> info) {
                LogHelper.i(TAG, "login success! userType = " + userType.name());
                LogHelper.i(TAG, errCode, info);
                GlobalLoginManager.getInstance().showWelcomeToast(activity);

                // prefer the registered login callback, fall back to the caller's one
                Callback2 sdkCallback;
                SDKCallbackInstance instance = SDKCallbackInstance.getInstance();
                Callback2 oldCallback = instance.get(SDKCallbackType.LOGIN);
                if (null == oldCallback) {
                    sdkCallback = callback;
                } else {
                	sdkCallback = oldCallback;
                }
                GlobalLoginManager.getInstance().callbackToGame(info, sdkCallback);
                // The SDK's own login screen is closed after the game has the result, so the
                // dialogs below use an Activity that is finishing.
                if (activity != null && activity instanceof SDKLoginActivity) {
                    activity.finish();
                }
                if ("1".equals(info.get("NEED_COMPLETE"))) {
                    BaseLoginManager.showUserInfoTipDialog(activity);
                } else if (CustomDialogUtils.canShow(activity)) {
                    CustomDialogUtils.getInstance().showDialog(activity);
                }
            }
            
            @Override
            public void onFailure(int errCode, String msg) {
                LogHelper.w(TAG, "login failed! userType = " + userType.name() + "statusCode = " + errCode + " errorMsg=" + msg);
                Callback2 oldCallback = SDKCallbackInstance.getInstance().get(SDKCallbackType.LOGIN);
                // Errors use the same slot lookup as success, so a registered LOGIN callback gets
                // the failure through errorCallback.
                Callback2 sdkCallback = null == oldCallback ? callback : oldCallback;
                errorCallback(errCode, msg, sdkCallback);
            }
            
            @Override
            public void onError(int errCode, String msg) {
                LogHelper.e(TAG, "login error! userType = " + userType.name() + " errorMsg=" + msg);
                Callback2 oldCallback = SDKCallbackInstance.getInstance().get(SDKCallbackType.LOGIN);
                Callback2 sdkCallback = null == oldCallback ? callback : oldCallback;
                errorCallback(errCode, msg, sdkCallback);
            }
        });
    }

    private void switchAccount(final Activity activity, final UserType userType, final SDKCallback callback) {
        LogHelper.d(TAG, "switchAccount activity="+activity +" type="+userType +" callback="+callback);
        // No login_start event is tracked for a switch, unlike login and autoLogin.
        SDKCallbackInstance.getInstance().register(SDKCallbackType.LOGIN, wrapLoginSDKCallback(activity, callback));
        DataBundle bundle = new DataBundle();
        // The target platform is passed to switchPlatAccount under the USERTYPE key.
        bundle.putStringData("USERTYPE", userType.toString());
        GlobalLoginManager.getInstance().switchPlatAccount(activity, bundle, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int errCode, Map<String, String> info) {
                GlobalLoginManager.getInstance().showWelcomeToast(activity);
                // A switch is treated as a new account: float view, its cached function info and
                // analytics user id are reset before the result is delivered.
                FloatViewManager.getInstance().destroy();
                // Unlike logout, the cached float-view url is not reset here.
                AccountCacheManager.getInstance().setFloatViewFunInfo(activity.getApplicationContext(), (FunctionInfo) null);
                AnalyticsManager.getInstance().setUserId(activity.getApplicationContext(), "");

                // prefer the registered login callback, fall back to the caller's one
                Callback2 sdkCallback;
                SDKCallbackInstance instance = SDKCallbackInstance.getInstance();
                Callback2 oldCallback = instance.get(SDKCallbackType.LOGIN);
                if (null == oldCallback) {
                    sdkCallback = callback;
                } else {
                	sdkCallback = oldCallback;
                }
                GlobalLoginManager.getInstance().callbackToGame(info, sdkCallback);
            }

            @Override
            public void onFailure(int errCode, String msg) {
                LogHelper.w(TAG, "login error! type = " + userType.name() + "statusCode = " + errCode + " errorMsg=" + msg);
                // Failures skip errorCallback and send a map straight to the callback: an empty
                // message gives an empty map, and "timeout" gives a map with msg mapped to
                // timeout.
                HashMap<String, String> resultMap = new HashMap<String, String>();
                if (StringUtils.isNotEmpty(msg)) {
                    resultMap.put("msg", msg);
                }
                Callback2 oldCallback = SDKCallbackInstance.getInstance().get(SDKCallbackType.LOGIN);
                Callback2 sdkCallback = null == oldCallback ? callback : oldCallback;
                sdkCallback.onResult(errCode, resultMap);
            }

            @Override
            public void onError(int errCode, String msg) {
                LogHelper.w(TAG, "login error! type = " + userType.name() + "statusCode = " + errCode + " errorMsg=" + msg);
                HashMap<String, String> resultMap = new HashMap<String, String>();
                if (StringUtils.isNotEmpty(msg)) {
                    resultMap.put("msg", msg);
                }
                Callback2 oldCallback = SDKCallbackInstance.getInstance().get(SDKCallbackType.LOGIN);
                Callback2 sdkCallback = null == oldCallback ? callback : oldCallback;
                sdkCallback.onResult(errCode, resultMap);
            }
        });
    }
    
    private SDKCallback wrapLoginSDKCallback(final Activity activity, final SDKCallback sdkCallback) {
        LogHelper.d(TAG, "wrapLoginSDKCallback activity="+activity +" sdkCallback="+sdkCallback);
        return new SDKCallback() {

            @Override
            public void onResult(int errCode, Map<String, String> info) {
                // The game callback is always called first. The Firebase steps below run only when
                // errCode is 1, which this wrapper treats as a successful login.
                sdkCallback.onResult(errCode, info);
                if (errCode == 1) {
                    GlobalFirebaseManager.getInstance().onLoginSuccess(activity);
                    // Notifications are cleared now and shown again 1500 ms later on the executor;
                    // the Activity stays referenced until then.
                    GlobalFirebaseManager.getInstance().clearNotification(activity);
                    ExecutorUtils.getInstance().executeDelayed(new Runnable() {
                        @Override
                        public void run() {
                            GlobalFirebaseManager.getInstance().showNotification(activity);
                        }
                    }, 1500);
                }
            }
        };
    }
    
    /**
     * Merges the bind server result with local identity values into the flat map the game receives
     * for bind and unbind.
     */
    private Map<String, String> createBindInfo(UserType type, Map<String, String> result) {
        LogHelper.d(TAG, "createBindInfo userType="+type +" serverParams="+result);
        Map<String, String> params = new HashMap<String, String>();
        params.put("userType", type.toString());
        // The server keys are renamed for the game, for example PID becomes pid and IS_BIND_GP
        // becomes is_gp_bind.
        params.put("msg", result.get("msg"));
        params.put("userId", UserInformation.getInstance().getUserId());
        params.put("device", SdkInformation.getInstance().getDeviceId());
        params.put("gameCode", SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE"));
        params.put("channelId", SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform"));
        // Only SID and pid fall back to an empty string; msg, the bind flags and the names map to
        // null when the server result lacks them.
        params.put("SID", result.containsKey("SID") ? result.get("SID") : "");
        params.put("pid", result.containsKey("PID") ? result.get("PID") : "");
        params.put("uniqueId", SdkInformation.getInstance().getAdvertisingIdCache());
        params.put("afid", TrackerConfig.getInstance().getAfid());
        params.put("is_gp_bind", result.get("IS_BIND_GP"));
        params.put("is_fb_bind", result.get("IS_BIND_FB"));
        params.put("is_tw_bind", result.get("IS_BIND_TW"));
        params.put("gp_name", result.get("GP_NAME"));
        params.put("fb_name", result.get("FB_NAME"));
        params.put("tw_name", result.get("TW_NAME"));

        return params;
    }
    
    private void reportServerCodeAndRoleInfo(Activity activity, final RoleData roleData) {
        LogHelper.d(TAG, "reportServerCodeAndRoleInfo activity="+activity +" roleData="+roleData);
        // Fire-and-forget: the caller does not wait, and success is only logged.
        BusinessCallUtil.reportServerCodeAndRoleInfo(activity, roleData, new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(int statusCode, JSONObject result) {
                LogHelper.e(TAG, "sqSDKReportServerCode onSuccess");
            }
            
            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // Failures are passed to the monitor with code 10002 and errors with code 10001,
                // so the two kinds can be told apart in tracking.
                RiverDataMonitor.getInstance().trackAddServerFailed(roleData, 10002, errorMsg);
                LogHelper.e(TAG, "sqSDKReportServerCode onFailure statusCode = " + statusCode + "errorMsg = " + errorMsg);
            }
            
            @Override
            public void onError(int statusCode, String errorMsg) {
                RiverDataMonitor.getInstance().trackAddServerFailed(roleData, 10001, errorMsg);
                LogHelper.e(TAG, "sqSDKReportServerCode onError errorMsg = " + errorMsg);
            }
        });
    }
}

/*
 * Supplies the shared base for a game SDK facade. It turns caller input, either Bundles or plain
 * argument lists, into PurchaseInfo and RoleData models, checks and dispatches purchases, and
 * forwards Activity lifecycle events to SDK-wide singletons. Login, init, logout, the user center
 * and server-code reporting are abstract and belong to subclasses. Many optional features here
 * only log, leaving them for subclasses to override. Every purchase overload ends in
 * handlePurchase, which runs verifyPurchase before registering a wrapped callback and handing off
 * to the default purchase business. State is held in singletons such as SdkInformation,
 * UserInformation and LogHelper. onResume initialises the first two, and onDestroy marks
 * SdkInformation uninitialised and resets UserInformation.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityChecker;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.JsonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.auth.AuthAction;
import com.lanrato.riversdk.core.callback.Callback2;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.firebase.api.FirebaseWrapper;
import com.lanrato.riversdk.core.jobservice.JobServiceManager;
import com.lanrato.riversdk.core.BaseLoginDao;
import com.lanrato.riversdk.core.LoginManager;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.BasePurchaseBusiness;
import com.lanrato.riversdk.core.purchase.OrderFactory;
import com.lanrato.riversdk.core.purchase.PurchaseBusinessFactory;
import com.lanrato.riversdk.core.purchase.PurchaseInstrumentation;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.ErrorMessageParser;
import com.lanrato.riversdk.core.LocaleContextWrapper;
import com.lanrato.riversdk.core.ActivityIntentHandler;
import com.lanrato.riversdk.core.FunctionListApi;
import com.lanrato.riversdk.core.ActivityTracker;
import com.lanrato.riversdk.core.result.dispatch.ResultDispatcher;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.social.PlatformFactory;
import com.lanrato.riversdk.core.view.ExitDialog;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.share.SocialShareManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import router.core.Router;

/**
 * Abstract base implementing GameSdkApi. It also acts as the BusinessCreator that
 * PurchaseBusinessFactory calls when building purchase businesses. Concrete SDK variants extend it
 * and must provide the abstract login, init, logout, user-center and server-code methods.
 */
public abstract class BaseSDKApi implements GameSdkApi, PurchaseBusinessFactory.BusinessCreator {


    /**
     * Log tag for every message from this class, including those logged from its anonymous
     * callbacks.
     */
    public static final String TAG = "RiverSDKBaseApiImpl";

    /**
     * Registers the new instance with PurchaseBusinessFactory at construction time. The factory
     * can then call back into this object through the BusinessCreator interface before any
     * purchase is made.
     */
    public BaseSDKApi() {
        PurchaseBusinessFactory.setBusinessCreator(this);
    }

    protected void configSDKValue(Context appContext, String LOG_TAG, boolean isDebug) {
        LogHelper.d(TAG, "configSDKValue context=" + appContext + " log_tag=" + LOG_TAG + " debugMode=" + (isDebug ? 1 : 0));
        // The global tag is assigned whatever the debug flag is, so later LogHelper output uses it
        // even when init below is skipped.
        LogHelper.LOG_TAG = LOG_TAG;
        // LogHelper.init is called only in debug mode, so a non-debug call changes only the tag.
        // initLogParams differs: it always calls init and passes an enabled flag.
        if (isDebug) {
            LogHelper.init(appContext, LOG_TAG, isDebug);
        }
    }

    /**
     * Builds a PurchaseInfo from a caller Bundle. A null Bundle yields a default-constructed
     * PurchaseInfo, and verifyPurchase later judges it through isVaild. Missing string keys become
     * "", purchaseType defaults to 1 and openLimited defaults to false. The Bundle keys
     * "tagCurrency" and "tagMoney" fill the currency and price arguments. For example, a Bundle
     * holding only productId="p1" gives purchaseType 1, productId "p1" and every other text field
     * "".
     */
    public PurchaseInfo convertPurchaseInfo(Bundle purchaseBundle) {
        LogHelper.d(TAG, "convertPurchaseInfo paramsBundle=" + purchaseBundle);
        if (purchaseBundle == null) {
            return new PurchaseInfo();
        }
        // Goes through createPurchaseInfo instead of the constructor, so Bundle-based purchases
        // also pick up the configured purchase mode and the order platform.
        PurchaseInfo purchaseInfo = createPurchaseInfo(
                purchaseBundle.getInt("purchaseType", 1),
                purchaseBundle.getString("roleId", ""),
                purchaseBundle.getString("roleName", ""),
                purchaseBundle.getString("roleLevel", ""),
                purchaseBundle.getString("serverId", ""),
                purchaseBundle.getString("productId", ""),
                purchaseBundle.getString("cpOrderId", ""),
                purchaseBundle.getString("cpProductId", ""),
                purchaseBundle.getString("tagCurrency", ""),
                purchaseBundle.getString("tagMoney", ""),
                purchaseBundle.getString("productDesc", ""),
                purchaseBundle.getString("remark", ""));
        // openLimited is not a createPurchaseInfo argument, so it is set on the result afterwards.
        purchaseInfo.setOpenLimited(purchaseBundle.getBoolean("openLimited", false));
        return purchaseInfo;
    }

    /**
     * Maps a Bundle to RoleData field by field. Each missing key becomes "" and a null Bundle
     * gives a default RoleData. Each value is read with getString, so a value stored under another
     * type, such as an int roleLevel, is not read as that value and ends up as "" instead.
     */
    public RoleData convertRoleData(Bundle roleDataBundle) {
        LogHelper.d(TAG, "convertRoleData paramsBundle=" + roleDataBundle);
        if (roleDataBundle == null) {
            return new RoleData();
        }
        String serverCode = roleDataBundle.getString("serverCode", "");
        String roleId = roleDataBundle.getString("roleId", "");
        String roleName = roleDataBundle.getString("roleName", "");
        String roleLevel = roleDataBundle.getString("roleLevel", "");
        String vipLevel = roleDataBundle.getString("vipLevel", "");
        String diamonds = roleDataBundle.getString("diamonds", "");
        String castleLevel = roleDataBundle.getString("castleLevel", "");
        return new RoleData(serverCode, roleId, roleName, roleLevel, vipLevel, diamonds, castleLevel);
    }

    /**
     * Common factory for every purchase path that has arguments. It builds the PurchaseInfo and
     * then adds the purchase mode and platform, which callers never supply.
     */
    protected PurchaseInfo createPurchaseInfo(
            int purchaseType,
            String roleId, String roleName, String roleLevel,
            String serverId, String productId, String cpOrderId,
            String cpProductId,
            String currency, String productPrice, String productDesc,
            String remark) {
        LogHelper.d(TAG, "createPurchaseInfo purchaseType=" + purchaseType + " roleId=" + roleId
                + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId
                + " productId=" + productId + " cpOrderId=" + cpOrderId + " cpProductId=" + cpProductId
                + " tagCurrency=" + currency + " tagMoney=" + productPrice + " productDesc=" + productDesc + " remark=" + remark);
        PurchaseInfo purchaseInfo = new PurchaseInfo(purchaseType, roleId, roleName, roleLevel,
                serverId, productId, cpOrderId, cpProductId,
                currency, productPrice, productDesc, remark);
        // PURCHASE_MODE comes from the SDK config map and falls back to "1" when it is not
        // configured.
        String purchaseMode = SdkInformation.getInstance().getConfigDataMap().getStringData("PURCHASE_MODE", "1");
        purchaseInfo.setPurchaseMode(purchaseMode);
        // The platform comes from OrderFactory, not from the caller, so every PurchaseInfo built
        // here carries the same platform whatever the purchase arguments say.
        purchaseInfo.setPlatform(OrderFactory.getPlatform());
        return purchaseInfo;
    }

    /**
     * Reports a failure through a Callback2. A null callback makes this a no-op. The map gets a
     * "msg" entry only when msg is non-empty. For example, errorCallback(0, "", cb) calls
     * cb.onResult(0, {}), while errorCallback(0, "timeout", cb) calls cb.onResult(0,
     * {msg=timeout}).
     */
    protected void errorCallback(int statuscode, String msg, Callback2 callback2) {
        LogHelper.d(TAG, "errorCallback statusCode=" + statuscode + " msg=" + msg + " callback=" + callback2);
        if (callback2 != null) {
            Map<String, String> map = new HashMap<>();
            if (StringUtils.isNotEmpty(msg)) {
                map.put("msg", msg);
            }
            callback2.onResult(statuscode, map);
        }
    }

    /**
     * Copies FACEBOOK_APP_ID from the SDK config into PlatformInfo first, then starts an
     * AuthAction for the Facebook platform. The id is set before start, so the action runs with
     * the configured value already in place.
     */
    public void facebookInit(Context context) {
        LogHelper.d(TAG, "facebookInit context=" + context);
        PlatformInfo.setFacebookAppId(SdkInformation.getInstance().getConfigDataMap().getStringData("FACEBOOK_APP_ID"));
        new AuthAction()
                .setPlatform(PlatformInfo.Platform.FACEBOOK)
                .start(context);
    }

    /**
     * Always returns the factory's default business. Subclasses can override this to route
     * handlePurchase elsewhere.
     */
    public BasePurchaseBusiness getPurchaseBusiness() {
        LogHelper.d(TAG, "getPurchaseBusiness");
        return PurchaseBusinessFactory.getDefaultBusiness();
    }

    /**
     * Reports init success to the game with value 1 and a map of identifiers. The keys are
     * packageName, gid (config PRODUCTID), ptCode (config PTCODE), device, pid (metadata
     * RiverSDK.Pid) and channelId (metadata RiverSDK.PublishPlatform). bdl is dereferenced before
     * the callback check, so it must be non-null. A null callback means nothing is reported.
     */
    public void handleInit(Context context, DataBundle bdl, SDKCallback callback) {
        LogHelper.d(TAG, "handleInit context=" + context + " metaDataBundle=" + bdl + " initCallback=" + callback);
        String pid = bdl.getStringData("RiverSDK.Pid");
        String publishPlatform = bdl.getStringData("RiverSDK.PublishPlatform");
        if (callback != null) {
            Map<String, String> rsrp = new HashMap<>();
            rsrp.put("packageName", context.getPackageName());
            rsrp.put("gid", SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID"));
            rsrp.put("ptCode", SdkInformation.getInstance().getConfigDataMap().getStringData("PTCODE"));
            rsrp.put("device", SdkInformation.getInstance().getDeviceId());
            rsrp.put("pid", pid);
            rsrp.put("channelId", publishPlatform);
            LogHelper.i(TAG, "---init callback params---");
            LogHelper.i(TAG, rsrp);
            LogHelper.i(TAG, "---init callback params---");
            callback.onResult(1, rsrp);
        }
    }

    /**
     * Central purchase step. It resolves the theme colour once, verifies login and parameters, and
     * stops at an error dialog if either check fails. Only a verified purchase registers the
     * wrapped callback and reaches the purchase business, so a rejected purchase leaves the
     * callback registry untouched. activity must be non-null, because its application context is
     * read first.
     */
    protected void handlePurchase(Activity activity, PurchaseInfo purchaseInfo, SDKCallback callback) {
        LogHelper.d(TAG, "handlePurchase activity=" + activity + " purchaseInfo=" + purchaseInfo + " callback=" + callback);
        // Resolved before verification so the error dialog and the wrapped success callback use
        // the same theme value.
        int themeColorRes = getPurchaseErrDialogThemeColorRes(activity.getApplicationContext());
        VerifyResult verifyResult = verifyPurchase(activity, purchaseInfo);
        if (!verifyResult.isVaild()) {
            ErrorMessageParser.showPurchaseError(activity, themeColorRes, purchaseInfo, verifyResult.getStatusCode(), verifyResult.getMsg(), callback);
            return;
        }
        // The PURCHASE slot in SDKCallbackInstance receives a callback wrapped by
        // ErrorMessageParser with the same activity, purchase and theme. It is registered before
        // purchase() starts, so it is already in place whenever the business reports through that
        // registry.
        SDKCallbackInstance.getInstance().register(SDKCallbackInstance.SDKCallbackType.PURCHASE, ErrorMessageParser.wrapCallback(activity, purchaseInfo, themeColorRes, callback));
        getPurchaseBusiness().purchase(activity, purchaseInfo, callback);
    }

    @Override
    public abstract void sqSDKAutoLogin(Activity activity, SDKCallback callback);

    @Override
    public void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKBindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback);
    }

    @Override
    public abstract void sqSDKFacebookLogin(Activity activity, SDKCallback callback);

    @Override
    public void sqSDKGoogleLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGoogleLogin activity=" + activity + " callback=" + callback);
    }

    @Override
    public abstract void sqSDKGuestLogin(Activity activity, SDKCallback callback);

    @Override
    public void sqSDKHuaweiLogin(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKHuaweiLogin activity=" + activity + " callback=" + callback);
    }

    /**
     * Sets the global tag, then enables logging when either the stored log status or debug mode is
     * on. Both flags off gives init(..., false); any other mix gives init(..., true). For example,
     * stored status false with debug true still enables logging.
     */
    public void initLogParams(Context appContext, String LOG_TAG) {
        LogHelper.d(TAG, "initLogParams context=" + appContext + " log_tag=" + LOG_TAG);
        LogHelper.LOG_TAG = LOG_TAG;
        // The log status is read through a fresh BaseLoginDao on the application context each time
        // this is called.
        boolean isLogEnabled = (new BaseLoginDao()).isLogStatus(appContext);
        boolean isDebugMode = FunctionListApi.isDebugMode();
        if (!isLogEnabled && !isDebugMode) {
            LogHelper.init(appContext, LOG_TAG, false);
        } else {
            LogHelper.init(appContext, LOG_TAG, true);
        }
    }

    /**
     * Picks the SDK locale in order of priority. First comes a non-zero locale already stored in
     * UserInformation, which is also where sqSDKSetLocalLanguage saves the game's choice. Next
     * comes the config LANGUAGE value. Last comes a fallback built from device build fields. Zero
     * means no stored locale.
     */
    protected void initSDKLocale(Context context) {
        LogHelper.d(TAG, "initSDKLocale context=" + context);
        int localeIso = UserInformation.getInstance().getLocale();
        if (localeIso != 0) {
            Configuration configuration = LocaleContextWrapper.createConfiguration(context, localeIso);
            // Both arguments are taken from the Configuration built for the stored code: the
            // language part and the full locale string.
            LocaleContextWrapper.applyLocale(configuration.locale.getLanguage(), configuration.locale.toString());
            return;
        }
        String language = SdkInformation.getInstance().getConfigDataMap().getStringData("LANGUAGE");
        if (StringUtils.isNotEmpty(language)) {
            // LANGUAGE must be an integer string. A non-numeric value makes Integer.valueOf throw
            // NumberFormatException. For example, LANGUAGE="3" stores locale 3 in UserInformation,
            // so the next call takes the first branch instead of reading config again.
            int locale = Integer.valueOf(language).intValue();
            UserInformation.getInstance().setLocale(locale);
            Configuration configuration = LocaleContextWrapper.createConfiguration(context, locale);
            LocaleContextWrapper.applyLocale(configuration.locale.getLanguage(), configuration.locale.toString());
        } else {
            // With neither a stored locale nor LANGUAGE configured, the pair passed is the build
            // model and the string "model-manufacturer".
            String buildModel = SdkInformation.getInstance().getBuildModel();
            LocaleContextWrapper.applyLocale(buildModel, buildModel + "-" + SdkInformation.getInstance().getManufacturer());
        }
    }

    /**
     * Builds a web resource cache interceptor of a caller-chosen class and installs it in the
     * shared WebViewCacheInterceptorInst. It then requests the static resource list. The cache
     * lives under the app cache directory in a subfolder named after platform, so platform "web"
     * gives "<cacheDir>/web". Assets are read from the "static" asset directory.
     */
    public void initWebInterceptor(Context context, String platform, Class interceptorClazz) {
        LogHelper.d(TAG, "initWebInterceptor context=" + context + " platform=" + platform + " interceptorClazz=" + interceptorClazz);
        CacheExtensionConfig cacheExtensionConfig = new CacheExtensionConfig();
        String absolutePath = context.getCacheDir().getAbsolutePath() + File.separator + platform;
        WebViewCacheInterceptor webViewCacheInterceptor = null;
        WebViewCacheInterceptor.Builder builder = new WebViewCacheInterceptor.Builder(context);
        builder.setAssetDir("static").setCacheExtensionConfig(cacheExtensionConfig).setCachePath(absolutePath);
        try {
            // Reflection needs interceptorClazz to expose a public constructor taking exactly a
            // WebViewCacheInterceptor.Builder. Otherwise the exception is printed and
            // webViewCacheInterceptor stays null when it is passed to init below.
            webViewCacheInterceptor = (WebViewCacheInterceptor) interceptorClazz.getConstructor(new Class[]{WebViewCacheInterceptor.Builder.class}).newInstance(new Object[]{builder});
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebViewCacheInterceptorInst.getInstance().init(webViewCacheInterceptor);
        // The resource list is requested only after init, so the callback acts on the interceptor
        // just installed.
        WebViewCacheInterceptorInst.getInstance().getStaticResourceList(new ResultCallback<CacheEntryData>() {

            @Override
            public void onError(int statusCode, String errorMsg) {
                // On error, interception is switched off through closeIntercept.
                WebViewCacheInterceptorInst.getInstance().closeIntercept();
                LogHelper.i(BaseSDKApi.TAG, "getStaticResourceList onError msg=" + errorMsg);
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                // onFailure is handled exactly like onError: interception is turned off and the
                // message is logged.
                WebViewCacheInterceptorInst.getInstance().closeIntercept();
                LogHelper.i(BaseSDKApi.TAG, "getStaticResourceList onFailure msg=" + errorMsg);
            }

            @Override
            public void onSuccess(int statusCode, CacheEntryData cacheEntryData) {
                // Success only logs, and interception is left on.
                LogHelper.i(BaseSDKApi.TAG, "getStaticResourceList success");
            }
        });
    }

    @Override
    public abstract void sqSDKInit(Activity activity, SDKCallback callback);

    @Override
    public void sqSDKLineLogin(Activity activity, SDKCallback callback) {
        // Only logs. The callback is not invoked.
        LogHelper.d(TAG, "sqSDKLineLogin activity=" + activity + " callback=" + callback);
    }

    @Override
    public abstract void sqSDKLogout(Context context, SDKCallback callback);

    @Override
    public void sqSDKNaverLogin(Activity activity, SDKCallback callback) {
        // Only logs. The callback is not invoked.
        LogHelper.d(TAG, "sqSDKNaverLogin activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKOpenGameHelper(Activity activity) {
        // No-op apart from logging.
        LogHelper.d(TAG, "sqSDKOpenGameHelper activity=" + activity);
    }

    @Override
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback showViewCallback) {
        // Only logs. The URL is not opened and showViewCallback is not called.
        LogHelper.d(TAG, "sqSDKOpenLink activity=" + activity + " url=" + url + " callback=" + showViewCallback);
    }

    @Override
    public void sqSDKOpenWebFloatView(Activity activity, String serverId, String roleId, String roleName) {
        // No-op apart from logging.
        LogHelper.d(TAG, "sqSDKOpenWebFloatView activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    /**
     * Theme colour resource for purchase error dialogs. The base returns -1 instead of a real
     * resource id, and handlePurchase passes that value unchanged to ErrorMessageParser.
     * Subclasses may override it to supply their own resource.
     */
    protected int getPurchaseErrDialogThemeColorRes(Context context) {
        LogHelper.d(TAG, "getPurchaseErrDialogThemeColorRes context=" + context);
        return -1;
    }

    @Override
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback showViewCallback) {
        // Only logs. showViewCallback is not called.
        LogHelper.d(TAG, "sqSDKPresentFAQView activity=" + activity + " callback=" + showViewCallback);
    }

    @Override
    public void sqSDKPresentFacebookSocialCenter(Activity activity, String serverId, String roleId, String roleName) {
        // No-op apart from logging.
        LogHelper.d(TAG, "sqSDKPresentFacebookSocialCenter activity=" + activity + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName);
    }

    @Override
    public void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback showViewCallback) {
        // Only logs. showViewCallback is not called.
        LogHelper.d(TAG, "sqSDKPresentLocalFAQView activity=" + activity + " callback=" + showViewCallback);
    }

    @Override
    public void sqSDKPresentLoginView(Activity activity, SDKCallback callback) {
        // Only logs. The callback is not invoked.
        LogHelper.d(TAG, "sqSDKPresentLoginView activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback showViewCallback) {
        // Only logs. showViewCallback is not called.
        LogHelper.d(TAG, "sqSDKPresentNoticeView context=" + context + " callback=" + showViewCallback);
    }

    @Override
    public void sqSDKPresentOnlineChatView(Activity activity) {
        // No-op apart from logging.
        LogHelper.d(TAG, "sqSDKPresentOnlineChatView activity=" + activity);
    }

    @Override
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback showViewCallback) {
        // Only logs. showViewCallback is not called.
        LogHelper.d(TAG, "sqSDKPresentUserBindCenter activity=" + activity + " callback=" + showViewCallback);
    }

    @Override
    public abstract void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback showViewCallback);

    @Override
    public void sqSDKReportFacebookEvent(Context context, String eventName, double value, String currency) {
        // Only logs. The event is not sent anywhere by the base class.
        LogHelper.d(TAG, "sqSDKReportFacebookEvent context=" + context + " eventName=" + eventName + " value=" + value + " currency=" + currency);
    }

    @Override
    public void sqSDKReportGoogleEvent(Context context, String label, String value) {
        // Only logs. The event is not sent anywhere by the base class.
        LogHelper.d(TAG, "sqSDKReportGoogleEvent context=" + context + " label=" + label + " value=" + value);
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, Bundle bundle) {
        // Bundle variant only logs. Unlike sqSDKReportServerCode(activity, serverCode), it does
        // not forward to the abstract four-argument overload.
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " paramsBundle=" + bundle);
    }

    @Override
    public abstract void sqSDKReportServerCode(Activity activity, String serverCode, String roleId, String roleName);

    @Override
    public void sqSDKSetAccountBindCallback(SDKCallback callback) {
        // Only logs. The callback is not stored.
        LogHelper.d(TAG, "sqSDKSetAccountBindCallback callback=" + callback);
    }

    @Override
    public void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback callback) {
        // Only logs. The callback is not stored or invoked.
        LogHelper.d(TAG, "sqSDKSetAdChannelDataCallback activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKSetSwitchAccountCallback(SDKCallback callback) {
        // Only logs. The callback is not stored.
        LogHelper.d(TAG, "sqSDKSetSwitchAccountCallback callback=" + callback);
    }

    @Override
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String awardId, Uri imgUri,
                                      String serverId, String roleId, String roleName, SDKCallback callback) {
        // This award-based share overload only logs. The link-sharing overload further down is the
        // one that actually shares.
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + activity + " socialType=" + socialType + " awardId=" + awardId
                + " imgUri=" + imgUri + " serverId=" + serverId + " roleId=" + roleId + " roleName=" + roleName
                + " callback=" + callback);
    }

    @Override
    public void sqSDKTwitterLogin(Activity activity, SDKCallback callback) {
        // Only logs. The callback is not invoked.
        LogHelper.d(TAG, "sqSDKTwitterLogin activity=" + activity + " callback=" + callback);
    }

    @Override
    public void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback callback) {
        // Only logs. The callback is not invoked.
        LogHelper.d(TAG, "sqSDKUnbindPlatform activity=" + activity + " userType=" + userType + " callback=" + callback);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + intent);
        // Every result goes first to SocialShareManager and then to ResultDispatcher. Both see
        // each requestCode, so each is responsible for ignoring codes that are not its own.
        SocialShareManager.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
        ResultDispatcher.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Activity activity) {
        LogHelper.d(TAG, "onCreate activity=" + activity);
        // Logs the app key hash computed from the activity at info level on each onCreate.
        LogHelper.i(TAG, "the app keyhash: " + ActivityChecker.getAppKeyHash(activity));
        // The launching intent is handled before the tracker is initialised, so intent handling
        // does not depend on ActivityTracker state.
        ActivityIntentHandler.handleIntent(activity, activity.getIntent());
        ActivityTracker.getInstance().init(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        LogHelper.d(TAG, "onDestroy activity=" + activity);
        // Tears down SDK-wide state in a fixed order. Routing and ad hooks go first, then SDK and
        // user info, stored realtime login data, share and result handlers, and finally the job
        // service. Later onResume calls run SdkInformation.init and UserInformation.init again on
        // that reset state.
        Router.getInstance().destroy();
        AdPlugin.getInstance().onActivityDestroyed(activity);
        SdkInformation.getInstance().markUninitialized();
        UserInformation.getInstance().reset(activity.getApplicationContext());
        (new BaseLoginDao()).clearRealtimeStorage(activity.getApplicationContext());
        SocialShareManager.getInstance().cleanup(activity.getApplicationContext());
        ResultDispatcher.getInstance().cleanup(activity.getApplicationContext());
        JobServiceManager.getInstance().stop();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // Only logs. The new intent is not passed to ActivityIntentHandler the way onCreate's
        // intent is.
        LogHelper.d(TAG, "onNewIntent activity=" + activity + " intent=" + intent);
    }

    @Override
    public void onPause(Activity activity) {
        LogHelper.d(TAG, "onPause activity=" + activity);
        // Mirrors onResume's tracker call, so ActivityTracker sees each pause and resume.
        ActivityTracker.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        // No-op apart from logging.
        LogHelper.d(TAG, "onRestart activity=" + activity);
    }

    @Override
    public void onResume(Activity activity) {
        LogHelper.d(TAG, "onResume activity=" + activity);
        // The tracker is told about the resume before SdkInformation and UserInformation are
        // initialised.
        ActivityTracker.getInstance().onActivityResumed(activity);
        // SdkInformation is initialised on every resume, with the config class name as a string.
        // Any code that reads config after onDestroy relies on this call running again.
        SdkInformation.getInstance().init(activity, "com.lanrato.riversdk.core.config.SDKConfig");
        UserInformation.getInstance().init(activity);
        // Resumes LogHelper's printing with the application context, after both info singletons
        // are initialised.
        LogHelper.resumePrint(activity.getApplicationContext());
    }

    @Override
    public void onStart(Activity act) {
        LogHelper.d(TAG, "onStart activity=" + act);
        // ActivityTracker.getInstance().start(act); no start hook in ActivityTracker or AdPlatform
    }

    @Override
    public void onStop(Activity activity) {
        LogHelper.d(TAG, "onStop activity=" + activity);
        // ActivityTracker.getInstance().stop(activity); no stop hook in ActivityTracker or AdPlatform
    }

    @Override
    public void setScreenOrientation(int orientation) {
        LogHelper.d(TAG, "setScreenOrientation orientation=" + orientation);
        // Only stores the orientation in UserInformation. Nothing here changes the activity's
        // orientation.
        UserInformation.getInstance().setScreenOrientation(orientation);
    }

    @Override
    public void sqSDKExitGame(Activity activity, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKExitGame activity=" + activity + " callback=" + callback);
        // Exit is handled entirely by ExitDialog, which receives the game callback.
        ExitDialog.show(activity, callback);
    }

    @Override
    public void sqSDKFBInGameFriendInfo(final Activity context, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKFBInGameFriendInfo activity=" + context + " callback=" + callback);
        // The friend-info request is routed through SocialShareManager.loginFacebook with the game
        // callback.
        SocialShareManager.getInstance().loginFacebook(context, callback);
    }

    @Override
    public void sqSDKGetDeepLinkData(Activity context, Intent intent, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetDeepLinkData activity=" + context + " intent=" + intent + " callback=" + callback);
        // Adapts a ResultCallback to the game's SDKCallback. Error and failure both go through
        // errorCallback, which skips a null callback and leaves out an empty message. Success
        // forwards the code and map exactly as given.
        SocialShareManager.getInstance().getDeeplink(context, intent, new ResultCallback<Map<String, String>>() {

            @Override
            public void onError(int code, String msg) {
                errorCallback(code, msg, callback);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                errorCallback(code, errorMsg, callback);
            }

            @Override
            public void onSuccess(int code, Map<String, String> data) {
                callback.onResult(code, data);
            }
        });
    }

    @Override
    public void sqSDKGetFirebaseToken(Activity context, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKGetFirebaseToken activity=" + context + " callback=" + callback);
        // With a null callback nothing is requested at all, because the result would have no
        // receiver.
        if (callback != null) {
            FirebaseWrapper.getInstance().getInstanceId(context, new FirebaseWrapper.InstanceIdCallback<String>() {

                @Override
                public void onFailed(int code, String msg) {
                    if (callback != null) {
                        // Failure reports the Firebase code with a map holding "msg". Unlike
                        // errorCallback, "msg" is added here even when it is empty.
                        Map<String, String> rsrp = new HashMap<>();
                        rsrp.put("msg", msg);
                        callback.onResult(code, rsrp);
                    }
                }

                @Override
                public void onSuccess(String token) {
                    if (callback != null) {
                        Map<String, String> rsrp = new HashMap<>();
                        rsrp.put("fcmToken", token);
                        // Success always reports 1, with the token under "fcmToken".
                        callback.onResult(1, rsrp);
                    }
                }
            });
        }
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName,
                                   String roleLevel, String serverId, String productId,
                                   String cpOrderId, String remark, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId
                + " roleName=" + roleName + " roleLevel=" + roleLevel + " serverId=" + serverId
                + " productId=" + productId + " cpOrderId=" + cpOrderId + " remark=" + remark
                + " callback=" + callback);
        // Nine-argument form: it forwards with cpProductId "" and purchaseType 1 to the full
        // overload. For example, a call with productId "p1" ends in createPurchaseInfo(1, ...,
        // "p1", cpOrderId, "", "", "", "", remark).
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId,
                productId, cpOrderId, "", remark, 1, callback);
    }

    @Override
    public void sqSDKInit(Activity activity) {
        LogHelper.d(TAG, "sqSDKInit activity=" + activity);
        // Passes a null callback, so the concrete sqSDKInit(activity, callback) must accept null.
        sqSDKInit(activity, null);
    }

    @Override
    public void sqSDKInviteFBFriends(Activity context, String title, String message,
                                     SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInviteFBFriends activity=" + context + " title=" + title
                + " message=" + message + " callback=" + callback);
        SocialShareManager.getInstance().inviteFacebookFriends(context, title, message, callback);
    }

    @Override
    public void sqSDKPresentNaverSDKMainView(Activity activity) {
        LogHelper.d(TAG, "sqSDKPresentNaverSDKMainView activity=" + activity);
        // When the Naver config is not set yet, it is built from three string resources. It is
        // stored only if cafeId, clientId and clientSecret are all non-empty, together with the
        // app signature. If any is empty, an error is logged and the view is not started. When it
        // is already configured, the view starts directly.
        if (!PlatformInfo.configs.get(PlatformInfo.Platform.NAVER).isConfigured()) {
            String cafeId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_cafeId");
            String clientId = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientId");
            String clientSecret = ResourceUtils.getString(activity.getApplicationContext(), "riversdk_naver_clientSecret");
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView cafeId=" + cafeId);
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientId=" + clientId);
            // The client secret is logged as "******" when it is present, so only an empty value
            // appears as it is.
            LogHelper.i(TAG, "sqSDKPresentNaverSDKMainView clientSecret=" + (StringUtils.isNotEmpty(clientSecret) ? "******" : clientSecret));
            if (StringUtils.isNotEmpty(clientId) && StringUtils.isNotEmpty(cafeId) && StringUtils.isNotEmpty(clientSecret)) {
                PlatformInfo.setNaverConfig(cafeId, clientId, clientSecret, ActivityChecker.getAppSignature(activity.getApplicationContext()));
                new PlatformFactory()
                        .setPlatform(PlatformInfo.Platform.NAVER)
                        .start(activity);
            } else {
                LogHelper.e(TAG, "sqSDKPresentNaverSDKMainView the params is empty!");
            }
        } else {
            new PlatformFactory()
                    .setPlatform(PlatformInfo.Platform.NAVER)
                    .start(activity);
        }
    }

    @Override
    public void sqSDKReportServerCode(Activity activity, String serverCode) {
        LogHelper.d(TAG, "sqSDKReportServerCode activity=" + activity + " serverCode=" + serverCode);
        // Reports with an empty roleId and roleName through the abstract four-argument overload.
        sqSDKReportServerCode(activity, serverCode, "", "");
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuList, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " skuList=" + skuList + " callback=" + callback);
        // Uses query type 1 when the caller gives none.
        sqSDKRequestGoogleSkuDetail(activity, 1, skuList, callback);
    }

    @Override
    public void sqSDKSetGameVersion(String gameVersion) {
        LogHelper.d(TAG, "sqSDKSetGameVersion version=" + gameVersion);
        // The version is handed only to RiverDataMonitor. Nothing else in this class keeps it.
        RiverDataMonitor.getInstance().setGameVersion(gameVersion);
    }

    @Override
    public void sqSDKSetLocalLanguage(Activity activity, int language) {
        LogHelper.d(TAG, "sqSDKSetLocalLanguage activity=" + activity + " iso=" + language);
        LogHelper.i(TAG, "sqSDKSetLocalLanguage iso = " + language);
        // Saves the locale before applying it, so a later initSDKLocale takes its first branch and
        // reuses this choice instead of the config LANGUAGE value.
        UserInformation.getInstance().setLocale(language);
        Configuration configuration = LocaleContextWrapper.createConfiguration(activity.getApplicationContext(), language);
        LocaleContextWrapper.applyLocale(configuration.locale.getLanguage(), configuration.locale.toString());
    }

    @Override
    public void sqSDKShareToSocialAPP(final Activity context, final SocialType type,
                                      final String title, final String shareUrl, final Uri imgUri,
                                      final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKShareToSocialAPP activity=" + context + " socialType=" + type
                + " title=" + title + " shareUrl=" + shareUrl + " imgUri=" + imgUri + " callback=" + callback);
        // The share is handed to ExecutorUtils in a Runnable, not called directly. The parameters
        // are final so the anonymous Runnable can capture them.
        ExecutorUtils.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                SocialShareManager.getInstance().shareLink(context, type, title, shareUrl, imgUri, callback);
            }
        });
    }

    @Override
    public void sqSDKTrackGameEvent(String eventType, String eventName, String eventValue) {
        LogHelper.d(TAG, "sqSDKTrackGameEvent eventType=" + eventType + " eventName=" + eventName + " eventValue=" + eventValue);
        LogHelper.i(TAG, "sqSDKTrackGameEvent eventType=" + eventType + ",eventName=" + eventName + ",eventValue=" + eventValue);
        // Events are forwarded to RiverDataMonitor exactly as given. No field is checked or
        // changed here.
        RiverDataMonitor.getInstance().trackGameEvent(eventType, eventName, eventValue);
    }

    @Override
    public boolean sqSDKhasLogin() {
        LogHelper.d(TAG, "sqSDKhasLogin");
        // Reads LoginManager. verifyPurchase checks UserInformation.isLoggedIn instead, so the two
        // are separate sources of login state.
        return LoginManager.isLoggedIn();
    }

    /**
     * Result of verifyPurchase. valid decides whether the purchase continues, and statusCode and
     * msg feed the error dialog when it does not. The no-argument constructor leaves valid false,
     * statusCode 0 and msg null. The accessors spell the flag "Vaild" but read and write the field
     * valid.
     */
    protected static class VerifyResult {

        private boolean valid;

        private int statusCode;

        private String msg;

        public VerifyResult(boolean vaild, int statusCode, String msg) {
            this.valid = vaild;
            this.statusCode = statusCode;
            this.msg = msg;
        }

        public VerifyResult() {
        }

        public String getMsg() {
            return msg;
        }

        public int getStatusCode() {
            return statusCode;
        }

        public boolean isVaild() {
            return valid;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public void setStatusCode(int statusCode) {
            this.statusCode = statusCode;
        }

        public void setVaild(boolean vaild) {
            this.valid = vaild;
        }
    }

    /**
     * Checks login first and parameters second. When both would fail, only the login message is
     * returned. Both failures carry status code 0, and success carries 1 with "SUCCESS". For
     * example, a logged-out user gets msg "[10002]" followed by the r1_toast_login_info string.
     */
    protected VerifyResult verifyPurchase(Activity activity, PurchaseInfo productInfo) {
        LogHelper.d(TAG, "verifyPurchase activity=" + activity + " purchaseInfo=" + productInfo);
        if (!UserInformation.getInstance().isLoggedIn()) {
            LogHelper.w(TAG, "handlePurchase not login!");
            String msg = "[10002]" + ResourceUtils.getString(activity, "r1_toast_login_info");
            return new VerifyResult(false, 0, msg);
        }
        // A null PurchaseInfo and one whose isVaild() is false get the same r1_gp_purchase_error
        // message, with no code prefix.
        if (productInfo == null || !productInfo.isVaild()) {
            LogHelper.w(TAG, "handlePurchase params is invalid!!");
            String msg = ResourceUtils.getString(activity, "r1_gp_purchase_error");
            return new VerifyResult(false, 0, msg);
        }
        return new VerifyResult(true, 1, "SUCCESS");
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName,
                                   String roleLevel, String serverId, String productId,
                                   String cpOrderId, String remark, int purchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName
                + " roleLevel=" + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId
                + " remark=" + remark + " purchaseType=" + purchaseType + " callback=" + callback);
        // Ten-argument form: keeps the caller's purchaseType and fills cpProductId with "".
        sqSDKInAppPurchase(activity, roleId, roleName, roleLevel, serverId,
                productId, cpOrderId, "", remark, purchaseType, callback);
    }

    @Override
    public void sqSDKRequestGoogleSkuDetail(final Activity activity, int type, List<String> skuList, final SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKRequestGoogleSkuDetail activity=" + activity + " type=" + type + " skuList=" + skuList + " callback=" + callback);
        final Context applicationContext = activity.getApplicationContext();
        final Map<String, String> result = new HashMap<>();
        // A null or empty SKU list is answered at once with 0 and {msg=the skuList is empty!}, and
        // no store query is made.
        if (skuList == null || skuList.size() == 0) {
            LogHelper.i(TAG, "sqSDKRequestGoogleSkuDetail the skuList is empty");
            result.put("msg", "the skuList is empty!");
            callback.onResult(0, result);
            return;
        }
        // Remove duplicate SKUs into a new list
        LogHelper.i(TAG, "HashSet before.skuList size:" + skuList.size());
        // Removes duplicate SKUs into a new list, leaving the caller's list untouched. The first
        // occurrence of each SKU keeps its original order.
        HashSet<String> hashSet = new LinkedHashSet<>(skuList);
        skuList = new ArrayList<>(hashSet);
        LogHelper.i(TAG, "HashSet after.skuList size:" + skuList.size());
        // The store name comes from the metadata bundle (RiverSDK.Store), while the keys come from
        // the config map. Only exact, case-sensitive "oneStore" and "huawei" choose those
        // platforms. Any other value, including a missing one, falls back to Google Play. For
        // example, "OneStore" with a capital O selects Google Play.
        String storeName = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store");
        PlatformInfo.Platform platform;
        if ("oneStore".equals(storeName)) {
            String apiKey = SdkInformation.getInstance().getConfigDataMap().getStringData("ONESTORE_API_KEY");
            String oneStoreAppid = SdkInformation.getInstance().getConfigDataMap().getStringData("ONESTORE_APPID");
            PlatformInfo.setOneStoreConfig(oneStoreAppid, apiKey);
            platform = PlatformInfo.Platform.ONESTORE;
        } else if ("huawei".equals(storeName)) {
            // The Huawei branch reads its key from GOOGLE_API_KEY and stores it through
            // setHuaweiApiKey.
            String apiKey = SdkInformation.getInstance().getConfigDataMap().getStringData("GOOGLE_API_KEY");
            PlatformInfo.setHuaweiApiKey(apiKey);
            platform = PlatformInfo.Platform.HUAWEI;
        } else {
            String apiKey = SdkInformation.getInstance().getConfigDataMap().getStringData("GOOGLE_API_KEY");
            PlatformInfo.setGoogleApiKey(apiKey);
            platform = PlatformInfo.Platform.GOOGLEPLAY;
        }
        PurchaseInstrumentation.getInstance().queryProductIdDetails(applicationContext, platform, type, skuList, new PurchaseCallback<JSONObject>() {

            @Override
            public void onCancel() {
                onFailure(-1, "cancel");
            }

            @Override
            public void onError(int errCode, String msg, Map<String, Object> data) {
                // The error data map is dropped. Only the message reaches the game, through
                // onFailure.
                onFailure(errCode, msg);
            }

            @Override
            public void onFailure(int statusCode, String msg) {
                result.put("msg", msg);
                // All non-success outcomes collapse to code 0. The store's own status code is not
                // passed on.
                callback.onResult(0, result);
            }

            @Override
            public void onSuccess(JSONObject object) {
                // Success reports 1 with the JSON object converted by JsonUtils.toMap.
                callback.onResult(1, JsonUtils.toMap(object));
            }
        });
    }

    /**
     * Full purchase entry point that every other argument-list overload reaches. A rapid repeat
     * click is logged and dropped without invoking the callback. Otherwise currency, price and
     * description are passed as "" and the purchase goes to handlePurchase.
     */
    @Override
    public void sqSDKInAppPurchase(Activity activity, String roleId, String roleName,
                                   String roleLevel, String serverId, String productId,
                                   String cpOrderId, String cpProductId, String remark,
                                   int pruchaseType, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " roleId=" + roleId + " roleName=" + roleName + " roleLevel="
                + roleLevel + " serverId=" + serverId + " productId=" + productId + " cpOrderId=" + cpOrderId + " cpProductId=" + cpProductId
                + " remark=" + remark + " pruchaseType=" + pruchaseType + " callback=" + callback);
        // When isRapidClick reports a repeat, the caller gets no result at all, neither success
        // nor error.
        if (CommonUtils.isRapidClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
        } else {
            PurchaseInfo purchaseInfo = createPurchaseInfo(
                    pruchaseType,
                    roleId,
                    roleName,
                    roleLevel,
                    serverId,
                    productId,
                    cpOrderId,
                    cpProductId,
                    "",
                    "",
                    "",
                    remark);
            handlePurchase(activity, purchaseInfo, callback);
        }
    }

    @Override
    public void sqSDKInAppPurchase(Activity activity, Bundle paramsBundle, SDKCallback callback) {
        LogHelper.d(TAG, "sqSDKInAppPurchase activity=" + activity + " paramsBundle=" + paramsBundle + " callback=" + callback);
        // Same rapid-click guard as the argument-list overload. A dropped call never reaches the
        // callback.
        if (CommonUtils.isRapidClick()) {
            LogHelper.w(TAG, "sqSDKInAppPurchase click too fast!");
        } else {
            // A null Bundle becomes a default PurchaseInfo here, and handlePurchase then judges it
            // through verifyPurchase's isVaild check.
            PurchaseInfo purchaseInfo = convertPurchaseInfo(paramsBundle);
            handlePurchase(activity, purchaseInfo, callback);
        }
    }
}

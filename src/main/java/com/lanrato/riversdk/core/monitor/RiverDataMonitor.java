/*
 * Turns the SDK's reports into one shape and posts them. Each track method builds a params map and
 * passes it to trackEvent. trackEvent holds the report until trackSDKInit has run, and otherwise
 * hands it to send. send adds the game, account, device and version fields, puts the params into
 * "ext" as JSON, and passes the map to TrackEventHandler. init stores the application context and
 * turns holding back on. trackSDKInit reports sdk_init first, then releases the held reports with
 * their original timestamps. Game events also go to analytics trackers built by reflection, and
 * registration and dollar amounts go to AppsFlyer through ActivityTracker.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.view.View;

import com.lanrato.riversdk.analytics.AnalyticsTracker;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.ActivityTracker;
import com.lanrato.riversdk.core.AppsFlyerPlatformFactory;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialType;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The SDK's data monitor. Every report is an event with a type (e1, e.g. "custom_sdk_ui"), a name
 * (e2) and params, sent with the game, user and device to the collect-data host through
 * TrackEventHandler. Game events also go to the analytics trackers (AppsFlyer, Adjust), and
 * registration and purchase amounts to AppsFlyer as its standard events. Reports made before the
 * SDK's init has finished (the game's logo event from onCreate, the first DNS lookups) are held and
 * sent, with the device and config the init loads, right after the sdk_init report.
 */
public class RiverDataMonitor {

    public static final String TAG = "RiverDataMonitor";

    /**
     * Values of the report's e1 field; each groups the e2 names reported under it.
     */
    public static final String UI = "custom_sdk_ui";
    public static final String FUNC = "custom_sdk_func";
    public static final String LOGIN = "custom_login";
    public static final String WEB_LOGIN = "custom_web_login";
    public static final String PURCHASE = "custom_purchase";
    public static final String NET = "custom_net";

    /**
     * Preferences file name under which markReported stores one-time event flags and
     * hasReportedEvent reads them.
     */
    private static final String PREFS_NAME = "riversdk_monitor";

    /**
     * The analytics trackers are package-private in core.monitor.analytics and are loaded by name.
     */
    private static final String[] GAME_EVENT_TRACKERS = {
            "com.lanrato.riversdk.core.monitor.analytics.AppsFlyerAnalytics",
            "com.lanrato.riversdk.core.monitor.analytics.AdjustGameDataAnalytics"
    };

    /**
     * Created when the class loads; getInstance hands out this one object.
     */
    private static final RiverDataMonitor INSTANCE = new RiverDataMonitor();

    /**
     * Exact runtime class names that trackUIShow skips; copy-on-write, so additions need no lock
     * against readers on other threads.
     */
    private final Set<String> ignoreUIShowList = new CopyOnWriteArraySet<>();
    /**
     * Checked in registration order by trackNetWorkLoadTime; the first one that intercepts a URL
     * stops its report.
     */
    private final List<TrackNetworkInterceptor> networkInterceptors = new CopyOnWriteArrayList<>();
    /**
     * Null until the first game event, then built once by getGameEventTrackers under the instance
     * lock.
     */
    private List<AnalyticsTracker> gameEventTrackers;
    /**
     * Set by init; while it is null, getContext falls back to SdkInformation's context.
     */
    private volatile Context appContext;
    /**
     * Sent as gameVersion in every report; an empty string until setGameVersion is called.
     */
    private volatile String gameVersion = "";
    /** Reports made before trackSDKInit, oldest first: {e1, e2, params, timeStamp}. */
    private final List<Object[]> heldEvents = new ArrayList<>();
    /**
     * Guarded by the heldEvents lock; while false, trackEvent holds reports instead of sending
     * them.
     */
    private boolean sdkInitialized;

    private RiverDataMonitor() {
    }

    public static RiverDataMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Called when the application starts; the SDK's own init (trackSDKInit) is still to come.
     */
    public void init(Context context) {
        // Only the application context is kept, so the singleton never keeps a reference to the
        // caller's Activity.
        appContext = context.getApplicationContext();
        // Resetting under the lock means reports made from now on wait in heldEvents again, until
        // trackSDKInit releases them.
        synchronized (heldEvents) {
            sdkInitialized = false;
        }
        LogHelper.d(TAG, "init");
    }

    /**
     * Null adds nothing, and no method here ever removes a name.
     */
    public void addIgoreUIShowList(Set<String> classNames) {
        if (classNames != null) {
            ignoreUIShowList.addAll(classNames);
        }
    }

    public void addTrackNetworkInterceptor(TrackNetworkInterceptor interceptor) {
        if (interceptor != null) {
            networkInterceptors.add(interceptor);
        }
    }

    public void setGameVersion(String version) {
        // Null becomes an empty string, so send can put the value straight into the report.
        gameVersion = version == null ? "" : version;
    }

    // ---------------------------------------------------------------- generic events

    public void trackEvent(String eventType, String eventName) {
        trackEvent(eventType, eventName, null);
    }

    public void trackEvent(String eventType, Map<String, ?> params) {
        // With no event name, e2 is sent as an empty string.
        trackEvent(eventType, "", params);
    }

    public void trackEvent(String eventType, String eventName, Map<String, ?> params) {
        // Without any context the report cannot be sent, so it is dropped rather than held.
        Context context = getContext();
        if (context == null) {
            LogHelper.w(TAG, "trackEvent before init, dropped: e1=" + eventType + " e2=" + eventName);
            return;
        }
        // The timestamp is taken at call time, so a held report keeps the time it happened rather
        // than the time it is released.
        String timeStamp = CommonUtils.currentTimeStamp();
        synchronized (heldEvents) {
            // The flag check and the add share the lock that trackSDKInit uses to flip the flag
            // and drain the list. So a report is either held before the drain or sent after it,
            // and none falls in between.
            if (!sdkInitialized) {
                LogHelper.i(TAG, "trackEvent before the SDK init, held: e1=" + eventType + " e2=" + eventName);
                // The params are copied, so later changes by the caller do not alter the held
                // report. The array order (e1, e2, params, timeStamp) is the order trackSDKInit
                // reads it in.
                heldEvents.add(new Object[]{eventType, eventName, params == null ? null : new HashMap<>(params), timeStamp});
                return;
            }
        }
        // Only the held check needs the lock; send runs outside it.
        send(context, eventType, eventName, params, timeStamp);
    }

    private void send(Context context, String eventType, String eventName, Map<String, ?> params, String timeStamp) {
        // A report about a black-listed URL or host (e.g. the report request's own DNS lookup)
        // would make another report, without end while the host cannot be reached.
        Object url = params == null ? null : params.get("url");
        // Only the "url" param is checked against the black list; the other keys are not.
        if (url != null && TrackEventHandler.isBlackListed(url.toString())) {
            return;
        }
        // All report fields are strings; nz turns missing config or user values into empty
        // strings.
        Map<String, String> report = new HashMap<>();
        report.put("gid", nz(SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID")));
        report.put("gameCode", nz(SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE")));
        report.put("la", nz(UserInformation.getInstance().getLoginAccount()));
        report.put("uid", nz(UserInformation.getInstance().getUserId()));
        report.put("device", nz(SdkInformation.getInstance().getDeviceId()));
        report.put("gameVersion", gameVersion);
        report.put("e1", eventType == null ? "" : eventType);
        report.put("e2", eventName == null ? "" : eventName);
        // ext is the params as a JSON object string, for example {"page":"x"}; with no params it
        // is {}.
        report.put("ext", params == null ? "{}" : new JSONObject(params).toString());
        report.put("timeStamp", timeStamp);
        LogHelper.i(TAG, "trackEvent e1=" + eventType + " e2=" + eventName + " ext=" + report.get("ext"));
        // The outcome is only logged inside TrackEventHandler; nothing here retries a failed
        // report.
        TrackEventHandler.send(context, report);
    }

    /**
     * One-time events (e.g. "first_purchase") are remembered on the device once reported.
     */
    public boolean hasReportedEvent(String eventName) {
        Context context = getContext();
        // False when there is no context yet or when the flag was never written.
        return context != null && PrefsUtils.getBoolean(context, PREFS_NAME, eventName, false);
    }

    private void markReported(String eventName) {
        // Without a context the flag is not written, so the event would count as unreported later.
        Context context = getContext();
        if (context != null) {
            PrefsUtils.putBoolean(context, PREFS_NAME, eventName, true);
        }
    }

    // ---------------------------------------------------------------- SDK, UI and network

    /**
     * The SDK's init has finished: reports sdk_init, then the reports held until now.
     */
    @SuppressWarnings("unchecked")
    public void trackSDKInit() {
        List<Object[]> held;
        // Setting the flag and draining the list happen in one locked step, so reports arriving
        // from now on skip the hold and go straight to send.
        synchronized (heldEvents) {
            sdkInitialized = true;
            held = new ArrayList<>(heldEvents);
            heldEvents.clear();
        }
        // sdk_init goes through trackEvent after the flag is set, so it is sent at once and ahead
        // of the held reports, even though their timestamps are earlier.
        trackEvent(FUNC, "sdk_init");
        Context context = getContext();
        for (Object[] event : held) {
            // Held entries go straight to send, which keeps their original timestamp and stops
            // them from being held again. The casts match the array that trackEvent stored.
            send(context, (String) event[0], (String) event[1], (Map<String, ?>) event[2], (String) event[3]);
        }
    }

    /**
     * Network timing of one HTTP call; calls to black-listed or intercepted URLs are left out.
     */
    public void trackNetWorkLoadTime(Map<String, Object> params) {
        // Null params mean nothing is reported, not an empty report.
        if (params == null) {
            return;
        }
        Object url = params.get("url");
        // An absent url is checked as empty text; an empty URL matches no black-list entry, since
        // empty entries are never added.
        String urlText = url == null ? "" : url.toString();
        if (TrackEventHandler.isBlackListed(urlText)) {
            return;
        }
        // The first interceptor that returns true ends the check, and the timing is not reported.
        for (TrackNetworkInterceptor interceptor : networkInterceptors) {
            if (interceptor.intercept(urlText)) {
                return;
            }
        }
        trackEvent(NET, "load_time", params);
    }

    /**
     * A UI shown; classes on the ignore list are not reported.
     */
    public void trackUIShow(Object ui) {
        // Matching uses the exact runtime class name, so a subclass of an ignored class is still
        // reported.
        if (ui == null || ignoreUIShowList.contains(ui.getClass().getName())) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("page", ui.getClass().getName());
        trackEvent(UI, "show", params);
    }

    /**
     * A click: the page is the listener's class (its outer class for an anonymous listener), the
     * view its resource id name.
     */
    public void trackViewClick(Object listener, View view) {
        Map<String, Object> params = new HashMap<>();
        if (listener != null) {
            Class<?> pageClass = listener.getClass();
            // Walks outward through nested anonymous classes. For example, an anonymous listener
            // inside another anonymous class in LoginActivity reports LoginActivity. A named inner
            // class stops the walk and is reported as Outer$Inner.
            while (pageClass.isAnonymousClass() && pageClass.getEnclosingClass() != null) {
                pageClass = pageClass.getEnclosingClass();
            }
            params.put("page", pageClass.getName());
        }
        // Without a view the report has no view key; without a listener it has no page key.
        if (view != null) {
            params.put("view", viewName(view));
        }
        trackEvent(UI, "click", params);
    }

    private static String viewName(View view) {
        // A view without an id is named by its class's simple name, for example Button.
        if (view.getId() == View.NO_ID) {
            return view.getClass().getSimpleName();
        }
        try {
            // An id that has no resource entry makes getResourceEntryName throw, so the numeric id
            // is reported instead.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return String.valueOf(view.getId());
        }
    }

    public void trackShowPrivacy() {
        trackEvent(UI, "privacy_show");
    }

    public void trackUserCenter(String action) {
        Map<String, Object> params = new HashMap<>();
        params.put("action", action);
        trackEvent(UI, "user_center", params);
    }

    public void trackShare(SocialType socialType, String state) {
        Map<String, Object> params = new HashMap<>();
        // A null social type is reported as an empty string.
        params.put("socialType", socialType == null ? "" : socialType.getSimpleName());
        params.put("state", state);
        trackEvent(FUNC, "share", params);
    }

    public void trackAddServerFailed(RoleData roleData, int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        if (roleData != null) {
            params.put("serverId", roleData.getServerId());
            params.put("roleId", roleData.getRoleId());
        }
        // The code is sent as text, like the other numbers in these reports.
        params.put("code", String.valueOf(code));
        params.put("msg", msg);
        trackEvent(FUNC, "add_server_failed", params);
    }

    // ---------------------------------------------------------------- game events

    /**
     * A game event (e.g. "custom_loss", "logo_display", "1"): reported, and sent to each analytics
     * tracker under its name.
     */
    public void trackGameEvent(String eventType, String eventName, String eventValue) {
        Map<String, Object> params = new HashMap<>();
        params.put("eventType", eventType);
        params.put("eventName", eventName);
        params.put("eventValue", eventValue);
        // The game's own type becomes e1, so a game event is grouped under whatever type the game
        // passes.
        trackEvent(eventType, eventName, params);
        // A name that StringUtils counts as empty is still reported to the data host, but not to
        // the analytics trackers.
        if (StringUtils.isEmpty(eventName)) {
            return;
        }
        for (AnalyticsTracker tracker : getGameEventTrackers()) {
            try {
                // Each tracker gets its own copy of the params, so one tracker cannot change what
                // the next one receives. An exception from one tracker is logged, and the rest
                // still run.
                tracker.trackEvent(eventName, new HashMap<>(params));
            } catch (Exception e) {
                LogHelper.w(TAG, tracker.getName() + " trackEvent failed: " + e);
            }
        }
    }

    /**
     * Synchronized, so two game events arriving together still create the trackers only once.
     */
    private synchronized List<AnalyticsTracker> getGameEventTrackers() {
        if (gameEventTrackers == null) {
            gameEventTrackers = new ArrayList<>();
            for (String className : GAME_EVENT_TRACKERS) {
                try {
                    // A tracker that is missing or fails to construct is skipped and never
                    // retried, because the list is built only once. Catching Throwable also covers
                    // linkage errors such as NoClassDefFoundError.
                    Constructor<?> constructor = Class.forName(className).getDeclaredConstructor();
                    constructor.setAccessible(true);
                    gameEventTrackers.add((AnalyticsTracker) constructor.newInstance());
                } catch (Throwable e) {
                    LogHelper.w(TAG, "analytics tracker " + className + " not available: " + e);
                }
            }
        }
        return gameEventTrackers;
    }

    // ---------------------------------------------------------------- login

    public void trackLoginStatus(String stage, Map<String, Object> params) {
        // The caller's stage name is used directly as e2.
        trackEvent(LOGIN, stage, params);
    }

    public void trackSDKRegister(UserType userType) {
        Map<String, Object> params = new HashMap<>();
        // String.valueOf turns a null userType into the text "null".
        params.put("userType", String.valueOf(userType));
        trackEvent(LOGIN, "register", params);

        Map<String, Object> afParams = new HashMap<>();
        afParams.put("af_registration_method", String.valueOf(userType));
        // The same registration also goes to AppsFlyer as af_complete_registration, with the user
        // type as the method.
        ActivityTracker.getInstance().trackEvent(AppsFlyerPlatformFactory.class, "af_complete_registration", afParams);
    }

    public void trackRegisterFailed(int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("code", String.valueOf(code));
        params.put("msg", msg);
        trackEvent(LOGIN, "register_failed", params);
    }

    public void trackLoginFailed(UserType userType, int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("userType", String.valueOf(userType));
        params.put("code", String.valueOf(code));
        params.put("msg", msg);
        trackEvent(LOGIN, "login_failed", params);
    }

    /**
     * The failure of one login stage, reported as "STAGE_failed".
     */
    public void trackLoginFailed(UserType userType, String stage, int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        params.put("userType", String.valueOf(userType));
        params.put("stage", stage);
        params.put("code", String.valueOf(code));
        params.put("msg", msg);
        // For example, stage "token" gives e2 "token_failed"; a null stage gives "null_failed".
        trackEvent(LOGIN, stage + "_failed", params);
    }

    public void trackCallLogin(String loginType) {
        trackWebLogin("call_login", loginType);
    }

    public void trackLoginCallback(String loginType) {
        trackWebLogin("login_callback", loginType);
    }

    public void trackCallBind(String loginType) {
        trackWebLogin("call_bind", loginType);
    }

    public void trackBindCallback(String loginType) {
        trackWebLogin("bind_callback", loginType);
    }

    private void trackWebLogin(String eventName, String loginType) {
        // All four web login calls share the WEB_LOGIN type and differ only in e2.
        Map<String, Object> params = new HashMap<>();
        params.put("loginType", loginType);
        trackEvent(WEB_LOGIN, eventName, params);
    }

    // ---------------------------------------------------------------- purchase

    /**
     * The payment way chosen for a purchase ("google", "third_part").
     */
    public void trackConcretePurchase(PurchaseInfo purchaseInfo, String payType) {
        Map<String, Object> params = new HashMap<>();
        // With a null purchaseInfo, only payType is reported.
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        params.put("payType", payType);
        trackEvent(PURCHASE, "concrete_purchase", params);
    }

    public void trackPurchaseStatus(String stage, Map<String, Object> params) {
        trackEvent(PURCHASE, stage, params);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, int code, String msg) {
        Map<String, Object> params = new HashMap<>();
        // The code is reported as statusCode here, not as code like the login failures.
        params.put("statusCode", String.valueOf(code));
        params.put("msg", msg);
        trackPurchaseFailed(purchaseInfo, platform, params);
    }

    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, PlatformInfo.Platform platform, Map<String, ?> failure) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        if (failure != null) {
            // Failure entries go in after the purchase fields and replace any with the same key.
            // For example, a failure "money" overrides the purchase's own. platform is put last
            // and always wins.
            params.putAll(failure);
        }
        // A null platform is reported as an empty string; otherwise the enum constant's name is
        // used.
        params.put("platform", platform == null ? "" : platform.name());
        trackEvent(PURCHASE, "purchase_failed", params);
    }

    /**
     * The purchase flow stage a failed purchase stopped at ("stage", "stageId" in the params).
     */
    public void trackPurchaseFailed(PurchaseInfo purchaseInfo, Map<String, ?> failure) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        if (failure != null) {
            // As above, failure entries such as stage and stageId override purchase fields with
            // the same key.
            params.putAll(failure);
        }
        trackEvent(PURCHASE, "purchase_flow_stop", params);
    }

    public void trackFirstPurchase(PurchaseInfo purchaseInfo) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        trackEvent(PURCHASE, "first_purchase", params);
        // The flag is written whether the report was posted or held, and a later delivery failure
        // does not clear it.
        markReported("first_purchase");
    }

    /**
     * The US-dollar amount of a delivered purchase, also sent to AppsFlyer as af_purchase revenue.
     */
    public void trackNDollars(float dollars) {
        Map<String, Object> params = new HashMap<>();
        // The amount goes into the report as text (4.99f gives "4.99") but goes to AppsFlyer as a
        // number.
        params.put("money", String.valueOf(dollars));
        trackEvent(PURCHASE, "n_dollars", params);

        Map<String, Object> afParams = new HashMap<>();
        afParams.put("af_revenue", dollars);
        afParams.put("af_currency", "USD");
        ActivityTracker.getInstance().trackEvent(AppsFlyerPlatformFactory.class, "af_purchase", afParams);
    }

    private static String nz(String value) {
        return value == null ? "" : value;
    }

    private Context getContext() {
        // init's context comes first, then SdkInformation's; if both are null, trackEvent drops
        // the report.
        Context context = appContext;
        if (context == null) {
            context = SdkInformation.getInstance().getAppContext();
        }
        return context;
    }
}

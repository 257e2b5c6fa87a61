/*
 * Bridges JavaScript calls from the SDK's web pages to native account, sharing, payment, link,
 * clipboard and popup actions. Each handler that takes JSON parses the page's string and reads its
 * "callback" field as the name of the page function to answer, then passes that name with a JSON
 * reply to JSCallback.onFinished. Binding, unbinding and switching run through private request
 * methods: they map the page's type code with toUserType, call a manager with a ResultCallback,
 * and build every page reply with buildPlatBindInfo, so the page gets a fresh binding snapshot.
 * Results meant for the game go separately through callbacks looked up in SDKCallbackInstance,
 * chiefly SWITCH and ACCOUNT_BINDINFO. When a handler cannot parse its JSON, it logs and returns
 * without replying.
 */
package com.lanrato.riversdk.global.webview.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.facebook.AccessToken;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.Callback2;
import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance.SDKCallbackType;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.firebase.manager.FirebaseManager;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.constants.CallLoginType;
import com.lanrato.riversdk.global.webview.presenter.BasePresenter;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.share.SocialShareManager;
import com.lanrato.riversdk.core.share.SocialType;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.floatview.FloatViewManager;
import com.lanrato.riversdk.global.login.manager.BindManager;
import com.lanrato.riversdk.global.GlobalLoginManager;
import com.lanrato.riversdk.global.AccountCacheManager;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.BindInfo;
import com.lanrato.riversdk.global.model.GlobalUserInfo;
import com.lanrato.riversdk.global.model.PlatBindInfo;
import com.lanrato.riversdk.global.model.UserInfo;
import com.lanrato.riversdk.global.GlobalPopupManager;
import com.lanrato.riversdk.global.AuthorizedButtonFactory;
import com.lanrato.riversdk.global.webview.WebUrlUtils;
import com.lanrato.riversdk.global.webview.WebViewLauncher;
import com.lanrato.riversdk.global.webview.model.JSParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stateless apart from the inherited presenter state: each call reads the page's JSON and the
 * shared singletons (UserInformation, GlobalUserInfo, SDKCallbackInstance), so replies reflect
 * whatever account state those singletons hold at that moment.
 */
public class GlobalJSPresenter extends BasePresenter {
    public static final String TAG = "GlobalJSPresenter";
    /**
     * Keys read from the page's JSON and written into replies; the page and this class must agree
     * on these exact strings, including the spelling of each value.
     */
    public static final String CALLBACK_KEY = "callback";
    public static final String TYPE_KEY = "type";
    public static final String CODE_KEY = "code";
    public static final String RESULT_KEY = "result";
    public static final String MSG_KEY = "msg";
    public static final String EXTEND_KEY = "extend";
    public static final String PASSWORD_KEY = "pw";
    public static final String URL_KEY = "url";
    public static final String WAY_KEY = "way";
    public static final String GOOGLE_PAY_WAY = "googlePay";
    public static final String THIRD_TYPE_KEY = "thridType";
    public static final String CONTENT_KEY = "content";
    public static final String LOGIN_DIR_KEY = "loginDir";
    public static final String APPEND_PARAMS_KEY = "appendParams";
    public static final String CHECKED_KEY = "checked";
    public static final String TITLE_KEY = "title";

    /**
     * 初始化Popup信息.
     * <p>
     * 如果获取数据返回异常情况则不主动回调，不影响游戏流程.
     */
    public void initPopupInfo(Activity activity, String params, final JSCallback callback) {
        LogHelper.d(TAG, "initPopupInfo activity=" + activity + " jsonParams=" + params + " callback=" + callback);
        JSONObject jsonObject = null;
        try {
            // A parse failure returns before the callback is read, so the page's function is never
            // invoked for bad input.
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "initPopupInfo Exception = " + e);
            return;
        }

        // 游戏前线回调函数名
        String callbackName = jsonObject.optString(CALLBACK_KEY);
        // The popup parameters are sent to the page unchanged, with no result or msg wrapper,
        // unlike the account replies built by buildPlatBindInfo.
        String paramsJson = GlobalPopupManager.getInstance().getPopupParams();
        LogHelper.d(TAG, "initPopupInfo callback js params = " + paramsJson);
        // A missing "callback" field gives an empty name from optString, which is still passed to
        // onFinished.
        callback.onFinished(callbackName, paramsJson);
    }

    /**
     * 分享功能
     */
    public void share(Activity activity, String params, final JSCallback callback) {
        LogHelper.d(TAG, "share activity=" + activity + " jsonParams=" + params + " callback=" + callback);
        try {
            JSONObject jsonObject = new JSONObject(params);
            // 游戏前线回调函数名
            final String callbackName = jsonObject.optString(CALLBACK_KEY);
            String type = jsonObject.optString(TYPE_KEY);
            String title = jsonObject.optString(TITLE_KEY);
            String url = jsonObject.optString(URL_KEY);
            // The page's "type" string picks the share target; the same SocialType is used for
            // both tracking calls so the start and success events pair up.
            final SocialType socialType = SocialType.toSocialType(type);
            // "0" records the share attempt before the share starts; "1" is recorded later only
            // when the status code is 1.
            RiverDataMonitor.getInstance().trackShare(socialType, "0");
            SocialShareManager.getInstance().shareLink(activity, socialType, title, url, null, new SDKCallback() {
                @Override
                public void onResult(int statusCode, Map<String, String> data) {
                    String resultMsg = data.get(MSG_KEY);
                    JSONObject jsOject = new JSONObject();
                    try {
                        // The status code goes to the page as a string, e.g. 1 becomes "1",
                        // alongside whatever message the share manager put under "msg".
                        jsOject.put(RESULT_KEY, String.valueOf(statusCode));
                        jsOject.put(MSG_KEY, resultMsg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (statusCode == 1) {
                        RiverDataMonitor.getInstance().trackShare(socialType, "1");
                    }
                    // The page is answered for every status code, not only success, so it can
                    // handle failed or cancelled shares.
                    callback.onFinished(callbackName, jsOject.toString());
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "share Exception = " + e);
        }
    }

    /**
     * 切换账号
     *
     * @param activity activity
     * @param params   js call android 的参数
     * @param callback js 回调
     */
    public void switchAccount(Activity activity, String params, final JSCallback callback) {
        LogHelper.d(TAG, "switchAccount activity=" + activity + " callback=" + callback);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "reward Exception = " + e);
            return;
        }
        // 游戏前线回调函数名
        final String callbackName = jsonObject.optString(CALLBACK_KEY);
        String type = jsonObject.optString(TYPE_KEY);
        String extend = jsonObject.optString(EXTEND_KEY);
        String password = jsonObject.optString(PASSWORD_KEY);
        // The migration code and password come straight from the page and are used only when the
        // type is "mg"; the password is masked when requestSwitchAccount logs its arguments.
        requestSwitchAccount(activity, type, extend, password, callbackName, callback);
    }

    /**
     * 解绑平台账号
     *
     * @param activity activity
     * @param params   js call android 的参数
     * @param callback js 回调
     */
    public void unbindAccount(Activity activity, String params, final JSCallback callback) {
        LogHelper.d(TAG, "unbindAccount activity=" + activity + " jsonParams=" + params + " callback=" + callback);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "unbindAccount Exception = " + e);
            return;
        }
        // 游戏前线回调函数名
        final String callbackName = jsonObject.optString(CALLBACK_KEY);
        String type = jsonObject.optString(TYPE_KEY);
        // The page's "type" code is mapped to a UserType inside requestUnbindAccount; an unknown
        // code becomes NULL_TYPE.
        requestUnbindAccount(activity, type, callbackName, callback);
    }

    /**
     * 初始化页面信息.
     * <p>
     * 如果获取数据返回异常情况则不主动回调，不影响游戏流程.
     */
    public void initPageInfo(Activity activity, String params, final JSCallback callback) {
        LogHelper.d(TAG, "initPageInfo activity=" + activity + " jsonParams=" + params + " callback=" + callback);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "initPageInfo Exception = " + e);
            return;
        }

        // 游戏前线回调函数名
        String callbackName = jsonObject.optString(CALLBACK_KEY);
        // The page is answered with result 1, a localized init message and the current binding
        // snapshot, so it can draw its account page without a separate request.
        String msg = ResourceUtils.getString(activity.getApplicationContext(), "g1_sdk_init_success");
        String paramsJson = buildPlatBindInfo(activity.getApplicationContext(), 1, msg);
        LogHelper.d(TAG, "initPageInfo callback js params = " + paramsJson);
        callback.onFinished(callbackName, paramsJson);
    }

    /**
     * 绑定平台账号
     *
     * @param activity activity
     * @param params   js call android 的参数
     * @param callback js 回调
     */
    public void bindAccount(Activity activity, String params, final JSCallback callback) {
        LogHelper.d(TAG, "bindAccount activity=" + activity + " jsonParams=" + params + " callback=" + callback);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "bindAccount Exception = " + e);
            return;
        }
        // 游戏前线回调函数名
        final String callbackName = jsonObject.optString(CALLBACK_KEY);
        String type = jsonObject.optString(TYPE_KEY);
        // Only the platform code is read here; the rest of the flow, including tracking and both
        // page and game callbacks, happens in requestBindAccount.
        requestBindAccount(activity, type, callbackName, callback);
    }


    /**
     * 先隐藏页面内容，再显示切换账号欢迎弹窗
     */
    private void showWelcomeDialog(final Activity activity) {
        LogHelper.d(TAG, "showWelcomDialog activity=" + activity);
        if (activity != null) {
            // Hides the web page's content so only the welcome dialog is visible; the activity is
            // finished when the dialog reports it is done. A null activity skips both steps.
            activity.getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.GONE);
            GlobalLoginManager.getInstance().showWelcomeDialog(activity, new WelcomeDialog.OnFinishedListener() {
                @Override
                public void onFinished() {
                    activity.finish();
                }
            });
        }
    }

    /**
     * 请求绑定账号
     *
     * @param activity     Activity
     * @param bindType     UserType
     * @param callbackName js call android 的参数中的callback名
     * @param callback     回调
     */
    private void requestBindAccount(Activity activity, String bindType, final String callbackName, final JSCallback callback) {
        LogHelper.d(TAG, "requestBindAccount activity=" + activity + " bindType=" + bindType + " callbackMethod=" + callbackName + " callback=" + callback);
        UserType userType = toUserType(bindType);
        // The bind attempt is tracked before the bind starts, using the same login-type mapping as
        // the switch flow.
        RiverDataMonitor.getInstance().trackCallBind(CallLoginType.get(userType));
        final Context context = activity.getApplicationContext();
        BindManager.getInstance().bindPlatform(activity, toUserType(bindType), new ResultCallback<Map<String, String>>() {

            @Override
            public void onError(int resultCode, String message) {
                // Error and failure both pass the manager's own code and message to the page,
                // wrapped with the current binding snapshot.
                String jsParams = buildPlatBindInfo(context, resultCode, message);
                callback.onFinished(callbackName, jsParams);
            }

            @Override
            public void onFailure(int resultCode, String message) {
                String jsParams = buildPlatBindInfo(context, resultCode, message);
                callback.onFinished(callbackName, jsParams);
            }

            @Override
            public void onSuccess(int resultCode, Map<String, String> message) {
                // On success the result is forced to 1 whatever resultCode the manager sent, and
                // the page is answered before the game's ACCOUNT_BINDINFO callback runs.
                String bindPlatMsg = message.get(MSG_KEY);
                String jsParams = buildPlatBindInfo(context, 1, bindPlatMsg);
                LogHelper.e(TAG, "bindPlat jsParams = " + jsParams);
                callback.onFinished(callbackName, jsParams);
                // userType is the platform just bound, and here it only feeds tracking; the map
                // sent to the game takes the user type from UserInformation.
                callbackAccountBindInfo2Game(userType, bindPlatMsg);
            }
        });
    }

    /**
     * 请求解绑账号
     *
     * @param activity     Activity
     * @param unbindType   UserType
     * @param callbackName js call android 的参数中的callback名
     * @param callback     回调
     */
    private void requestUnbindAccount(Activity activity, String unbindType, final String callbackName, final JSCallback callback) {
        LogHelper.d(TAG, "requestUnbindAccount activity=" + activity + " unbindType=" + unbindType + " callbackMethod=" + callbackName + " callback=" + callback);
        // Unlike the bind flow, no call-tracking event is recorded before unbinding starts.
        UserType userType = toUserType(unbindType);
        final Context context = activity.getApplicationContext();
        BindManager.getInstance().unbindPlatform(activity, toUserType(unbindType), new ResultCallback<Map<String, String>>() {

            @Override
            public void onError(int resultCode, String message) {
                String jsParams = buildPlatBindInfo(context, resultCode, message);
                callback.onFinished(callbackName, jsParams);
            }

            @Override
            public void onFailure(int resultCode, String message) {
                String jsParams = buildPlatBindInfo(context, resultCode, message);
                callback.onFinished(callbackName, jsParams);
            }

            @Override
            public void onSuccess(int resultCode, Map<String, String> message) {
                // The success reply mirrors the bind case: result forced to 1, page answered
                // first, then the game's ACCOUNT_BINDINFO callback.
                String bindPlatMsg = message.get(MSG_KEY);
                String jsParams = buildPlatBindInfo(context, 1, bindPlatMsg);
                LogHelper.e(TAG, "bindPlat jsParams = " + jsParams);
                callback.onFinished(callbackName, jsParams);
                callbackAccountUnbindInfo2Game(userType, bindPlatMsg);
            }
        });
    }

    /**
     * 请求切换账号
     *
     * @param activity     Activity
     * @param type         UserType
     * @param extend       迁移码
     * @param pwd          密码
     * @param callbackName js call android 的参数中的callback名
     * @param callback     回调
     */
    private void requestSwitchAccount(final Activity activity, String type, String extend, String pwd, final String callbackName, final JSCallback callback) {

        // The password is never written to the log; only "***" appears in its place.
        LogHelper.d(TAG, "requestSwitchAccount activity=" + activity + " type=" + type + " extend=" + extend
                + " pwd=***" + " callbackMethod=" + callbackName + " callback=" + callback);
        UserType userType = toUserType(type);
        String loginType = CallLoginType.get(userType);
        RiverDataMonitor.getInstance().trackCallLogin(loginType);
        // The behavior value is 1 by default and 2 only when switching to the Facebook type while
        // the Facebook SDK already holds a current access token; e.g. type "fb" with a token gives
        // 2, "gp" gives 1.
        int fbLoginBehavior = 1;
        if (UserType.FACEBOOK_TYPE == userType && AccessToken.getCurrentAccessToken() != null) {
            fbLoginBehavior = 2;
        }
        // All switch inputs go to GlobalLoginManager in one DataBundle under these keys;
        // MIGRATE_CODE and MIGRATE_CODE_PWD are empty strings when the page omitted "extend" or
        // "pw".
        DataBundle bundle = new DataBundle();
        bundle.putStringData("USERTYPE", userType.toString());
        bundle.putIntData("FB_LOGINBEHAVIOR", fbLoginBehavior);
        bundle.putStringData("MIGRATE_CODE", extend);
        bundle.putStringData("MIGRATE_CODE_PWD", pwd);
        GlobalLoginManager.getInstance().switchPlatAccount(activity, bundle, new ResultCallback<Map<String, String>>() {
            @Override
            public void onError(int resultCode, String message) {
                // The activity itself serves as the Context for building the reply here, where the
                // bind and unbind flows use the application context.
                String jsParams = buildPlatBindInfo(activity, resultCode, message);
                callback.onFinished(callbackName, jsParams);
            }

            @Override
            public void onFailure(int resultCode, String message) {
                try {
                    // The failure message may be a JSON object from the server; if it is not JSON,
                    // the catch below sends the raw message to the page instead.
                    JSONObject jsonObject = new JSONObject(message);
                    int needPopup = jsonObject.optInt("NEED_POPUP");
                    String serverMsg = jsonObject.optString("msg");
                    // With NEED_POPUP equal to 1 a login error dialog is shown with the server's
                    // button text and URL, and the page gets the server's "msg" rather than the
                    // raw JSON; e.g. {"NEED_POPUP":1,"msg":"m"} shows the dialog and replies with
                    // "m". Any other value replies with the whole message string.
                    if (needPopup == 1) {
                        String url = jsonObject.optString("POPUP_BTN_URL");
                        String btnText = jsonObject.optString("POPUP_BTN_TEXT");

                        GlobalLoginManager.showLoginErrorDialog(activity, serverMsg, btnText, url);
                        String jsParams = buildPlatBindInfo(activity, resultCode, serverMsg);
                        callback.onFinished(callbackName, jsParams);
                    } else {
                        String jsParams = buildPlatBindInfo(activity, resultCode, message);
                        callback.onFinished(callbackName, jsParams);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    String jsParams = buildPlatBindInfo(activity, resultCode, message);
                    callback.onFinished(callbackName, jsParams);
                }
            }

            @Override
            public void onSuccess(int resultCode, Map<String, String> message) {
                // The page is told of success first, then account-bound state is cleared before
                // the game is notified.
                String switchSuccessMsg = message.get(MSG_KEY);
                String jsParams = buildPlatBindInfo(activity, 1, switchSuccessMsg);
                callback.onFinished(callbackName, jsParams);

                // Destroying the float view and clearing its cached function info stops the old
                // account's float menu from carrying over to the new account.
                FloatViewManager.getInstance().destroy();
                AccountCacheManager.getInstance().setFloatViewFunInfo(activity.getApplicationContext(), (FunctionInfo) null);
                // 切换账号时清除Firebase的userId
                FirebaseManager.getInstance().setUserId(activity.getApplicationContext(), "");
                String switchAccountSuccessMsg = ResourceUtils.getString(activity, "g1_sdk_switch_account_success");
                // Result code 1 makes switchAccountCallback2Game pass the login data map to the
                // game and show the welcome dialog, which finishes this activity.
                switchAccountCallback2Game(activity, userType, 1, switchAccountSuccessMsg, message);
            }
        });
    }

    /**
     * 退出登录
     *
     * @param activity activity
     */
    public void logout(final Activity activity) {
        LogHelper.d(TAG, "logout activity=" + activity);
        // The SWITCH callback is read before logout starts and captured by the anonymous callback
        // below; logout results reach the game through it with an "isLogout" marker.
        final Callback2 callback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.SWITCH);
        GlobalLoginManager.getInstance().logout(activity, UserInformation.getInstance().getUserType(), new ResultCallback<Map<String, String>>() {

            @Override
            public void onError(int resultCode, String message) {
                // Error and failure are only logged: the game is not called back and the activity
                // stays open.
                LogHelper.e(TAG, "changeAccount error! msg=" + message);
            }

            @Override
            public void onFailure(int resultCode, String message) {
                LogHelper.e(TAG, "changeAccount fail! msg=" + message);
            }

            @Override
            public void onSuccess(int resultCode, Map<String, String> message) {
                LogHelper.i(TAG, "changeAccount success!");
                // The same cleanup as a successful switch runs before the activity closes: float
                // view destroyed, its cached info cleared, Firebase user id cleared.
                FloatViewManager.getInstance().destroy();
                AccountCacheManager.getInstance().setFloatViewFunInfo(activity.getApplicationContext(), (FunctionInfo) null);
                // 退出时清除Firebase的userId
                FirebaseManager.getInstance().setUserId(activity.getApplicationContext(), "");
                activity.finish();
                if (callback != null) {
                    // The marker is added to the manager's own result map before it is forwarded,
                    // so the game can tell a logout from a switch on the same SWITCH callback.
                    message.put("isLogout", "1");
                    callback.onResult(resultCode, message);
                }
            }
        });
    }

    /**
     * 第三方支付
     *
     * @param activity     Activity
     * @param purchaseInfo 购买信息
     */
    private void openThridRecharge(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "openThridRecharge activity=" + activity + " purchaseInfo=" + purchaseInfo);
        // Third-party purchases are tracked as "third_part", store purchases in openStoreRecharge
        // as "google".
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo,"third_part");
        Bundle bundle = new Bundle();
        // The purchase travels to the recharge web view as a Serializable extra under
        // "purchase_info"; unlike the store path, the current activity is left open.
        bundle.putSerializable("purchase_info", purchaseInfo);
        WebViewLauncher.openWebView(activity, WebViewUtil.WebType.RECHARGE, bundle);
    }

    /**
     * 解绑成功后把账号信息回调给游戏
     */
    private void callbackAccountUnbindInfo2Game(UserType userType, String msg) {
        LogHelper.d(TAG, "callbackAccountUnbindInfo2Game userType=" + userType + " msg=" + msg);
        SDKCallbackInstance instance = SDKCallbackInstance.getInstance();
        SDKCallbackType type = SDKCallbackType.ACCOUNT_BINDINFO;
        // Nothing is sent or tracked unless the game registered an ACCOUNT_BINDINFO callback.
        if (instance.hasCallback(type)) {
            Callback2 bindInfoCallback = SDKCallbackInstance.getInstance().getCallback(type);
            Map<String, String> map = new HashMap<>(8);
            // The map holds the logged-in account's state from UserInformation, not the unbound
            // platform; the userType parameter only feeds the tracking event. The initial capacity
            // of 8 covers the five entries.
            map.put("USER_TYPE", UserInformation.getInstance().getUserType().toString());
            map.put(MSG_KEY, msg);
            map.put("UID", UserInformation.getInstance().getUserId());
            map.put("GAME_TOKEN", UserInformation.getInstance().getGameToken());
            map.put("TIMESTAMP", UserInformation.getInstance().getTimeStamp());
            RiverDataMonitor.getInstance().trackBindCallback(CallLoginType.get(userType));
            GlobalLoginManager.getInstance().callbackToGame(map, bindInfoCallback);
        }
    }

    /**
     * 跳转三方页面
     *
     * @param activity Activity
     * @param params   前端给的参数
     * @param browser  是否在浏览器中打开
     */
    public void openLink(Activity activity, String params, boolean browser) {
        LogHelper.d(TAG, "openLink activity=" + activity + " jsonParams=" + params + " useBrowser=" + (browser ? 1 : 0));
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "openBrowser Exception = " + e);
            return;
        }

        String url = jsonObject.optString(URL_KEY); // 跳转链接
        // Both flags default to 0 when absent; only the value 1 turns a step on.
        int appendParams = jsonObject.optInt(APPEND_PARAMS_KEY, 0); // 是否向url添加默认参数
        int needLoginDir = jsonObject.optInt(LOGIN_DIR_KEY, 0); // 是否需要添加loginDir
        if (appendParams == 1) {
            // Default parameters are appended before the login directory is added, so addLoginDir
            // receives the already extended URL; e.g. appendParams 1 and loginDir 0 applies only
            // the first step.
            url = WebUrlUtils.appendParams(url);
        }
        if (needLoginDir == 1) {
            url = WebUrlUtils.addLoginDir(url);
        }

        // The browser flag picks WebViewUtil.openUrl; otherwise the URL opens in a new SDK web
        // view through WebViewLauncher.
        if (browser) {
            WebViewUtil.openUrl(activity, url);
        } else {
            WebViewLauncher.launch(activity, url);
        }
    }

    /**
     * 打开充值页面
     *
     * @param activity     Activity
     * @param params       js 传来的数据
     * @param purchaseInfo 购买信息
     */
    public void openRecharge(Activity activity, String params, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "openRecharge activity=" + activity + " jsonParams=" + params + " purchaseInfo=" + purchaseInfo);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "openRecharge Exception = " + e);
            return;
        }
        String payWay = jsonObject.optString(WAY_KEY);
        // Only the exact string "googlePay" takes the store path; any other value, including a
        // missing "way", opens the third-party recharge page.
        if (GOOGLE_PAY_WAY.equals(payWay)) {
            openStoreRecharge(activity, purchaseInfo);
        } else {
            openThridRecharge(activity, purchaseInfo);
        }
    }

    /**
     * 商店支付
     *
     * @param activity     Activity
     * @param purchaseInfo 购买信息
     */
    private void openStoreRecharge(Activity activity, PurchaseInfo purchaseInfo) {
        LogHelper.d(TAG, "openStoreRecharge activity=" + activity + " purchaseInfo=" + purchaseInfo);
        RiverDataMonitor.getInstance().trackConcretePurchase(purchaseInfo,"google");
        // 为了区分是否调用时来源页为三方支付页面
        purchaseInfo.setChannelSource("thirdPage");
        if (purchaseBusiness != null) {
            // The store result goes straight to the game's PURCHASE callback; purchaseBusiness is
            // not declared in this class, and when it is null no purchase starts.
            purchaseBusiness.purchase(activity, purchaseInfo, SDKCallbackInstance.getInstance().<SDKCallback>getCallback(SDKCallbackType.PURCHASE));
        }
        // The WEBVIEW callback is removed and the activity finished even when no purchase was
        // started.
        SDKCallbackInstance.getInstance().removeCallback(SDKCallbackType.WEBVIEW);
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 复制内容到设备粘贴板.
     *
     * @param activity activity
     * @param params   js call android 的参数
     */
    public void copyText(Activity activity, String params) {
        LogHelper.d(TAG, "copyText activity=" + activity + " jsonParams=" + params);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(params);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "copyText Exception = " + e);
            return;
        }
        String content = jsonObject.optString(CONTENT_KEY); // 复制内容
        // 复制粘贴板
        if (!StringUtils.isNotEmpty(content)) {
            return;
        }
        CommonUtils.copyToClipboard(activity.getApplicationContext(), content);
        // The toast text is looked up by resource name, so the string resource must exist under
        // that name.
        ToastUtil.toastByResName(activity, "g1_sdk_copy_success");
    }

    /**
     * 绑定成功后把账号信息回调给游戏
     */
    private void callbackAccountBindInfo2Game(UserType userType, String msg) {
        LogHelper.d(TAG, "callbackAccountBindInfo2Game userType=" + userType + " msg=" + msg);
        SDKCallbackInstance instance = SDKCallbackInstance.getInstance();
        SDKCallbackType type = SDKCallbackType.ACCOUNT_BINDINFO;
        // Mirrors the unbind version: skipped entirely when no ACCOUNT_BINDINFO callback is
        // registered.
        if (instance.hasCallback(type)) {
            Callback2 bindInfoCallback = SDKCallbackInstance.getInstance().getCallback(type);
            Map<String, String> map = new HashMap<>(8);
            // The game receives the current account's type, id, token and timestamp from
            // UserInformation; the bound platform appears only through msg and the tracking event.
            map.put("USER_TYPE", UserInformation.getInstance().getUserType().toString());
            map.put(MSG_KEY, msg);
            map.put("UID", UserInformation.getInstance().getUserId());
            map.put("GAME_TOKEN", UserInformation.getInstance().getGameToken());
            map.put("TIMESTAMP", UserInformation.getInstance().getTimeStamp());
            RiverDataMonitor.getInstance().trackBindCallback(CallLoginType.get(userType));
            GlobalLoginManager.getInstance().callbackToGame(map, bindInfoCallback);
        }
    }

    /**
     * 封装绑定信息返回给前端
     */
    private String buildPlatBindInfo(Context context, int result, String msg) {
        LogHelper.d(TAG, "buildPlatBindInfo context=" + context + " result=" + result + " msg=" + msg);
        // Seven entries in a fixed order, each taking its binding value and name from
        // GlobalUserInfo; "gc" always gets empty binding and name.
        List<PlatBindInfo> list = new ArrayList<>();
        list.add(new PlatBindInfo("gp", GlobalUserInfo.getInstance().getGpBinding(), GlobalUserInfo.getInstance().getGpName()));
        list.add(new PlatBindInfo("fb", GlobalUserInfo.getInstance().getFbBinding(), GlobalUserInfo.getInstance().getFbName()));
        list.add(new PlatBindInfo("tw", GlobalUserInfo.getInstance().getTwitterBinding(), GlobalUserInfo.getInstance().getTwName()));
        list.add(new PlatBindInfo("gc", "", ""));
        list.add(new PlatBindInfo("ln", GlobalUserInfo.getInstance().getLineBinding(), GlobalUserInfo.getInstance().getLineName()));
        list.add(new PlatBindInfo("nv", GlobalUserInfo.getInstance().getNaverBinding(), GlobalUserInfo.getInstance().getNaverName()));
        list.add(new PlatBindInfo("hw", GlobalUserInfo.getInstance().getHuaweiBinding(), GlobalUserInfo.getInstance().getHuaweiName()));

        // Only server id, role name, user id and login account come from UserInformation; the
        // first and third constructor arguments are always empty.
        UserInfo userInfo = new UserInfo("", UserInformation.getInstance().getServerId(), "", UserInformation.getInstance().getRoleName(), UserInformation.getInstance().getUserId(), UserInformation.getInstance().getLoginAccount());

        BindInfo bindInfo = new BindInfo();
        bindInfo.setBind_info(list);
        bindInfo.setUserInfo(userInfo);
        // The platforms the page may offer for binding come from the same source that builds the
        // third-party login buttons.
        bindInfo.setBind_support(AuthorizedButtonFactory.getThirdLoginTypes(context));

        bindInfo.setLoginPath(WebUrlUtils.getLoginPath());

        JSParams<BindInfo> bindInfoJSParams = new JSParams<>();
        bindInfoJSParams.setData(bindInfo);
        bindInfoJSParams.setMsg(msg);
        // The result code is stored as a string, e.g. 1 becomes "1", and the whole JSParams object
        // is serialized with the shared Gson instance.
        bindInfoJSParams.setResult(String.valueOf(result));
        return GsonProvider.getGson().toJson(bindInfoJSParams);
    }

    /**
     * js type to java UserType
     *
     * @param type js type
     * @return UserType
     */
    private UserType toUserType(String type) {
        LogHelper.d(TAG, "toUserType type=" + type);
        // NULL_TYPE is returned for any code not listed, including an empty string; a null type
        // also ends here because each comparison calls equals on the literal.
        UserType userType = UserType.NULL_TYPE;
        if ("fb".equals(type)) {
            userType = UserType.FACEBOOK_TYPE;
        } else if ("tw".equals(type)) {
            userType = UserType.TWITTER_TYPE;
        } else if ("gp".equals(type)) {
            userType = UserType.GOOGLE_TYPE;
        } else if ("mg".equals(type)) {
            // "mg" is the type that makes the migration code and password in
            // requestSwitchAccount's bundle relevant.
            userType = UserType.MIGRATE_CODE;
        } else if ("ln".equals(type)) {
            userType = UserType.LINE_TYPE;
        } else if ("nv".equals(type)) {
            userType = UserType.NAVER_TYPE;
        } else if ("hw".equals(type)) {
            userType = UserType.HUAWEI_TYPE;
        }
        return userType;
    }

    /**
     * 把切换账号结果回调给游戏
     */
    public void switchAccountCallback2Game(Activity activity, UserType userType, int resultCode, String msg, Map<String, String> data) {
        LogHelper.d(TAG, "switchAccountCallback2Game activity=" + activity + " userType=" + userType + " code=" + resultCode + " errorMsg=" + msg + " loginParams=" + data);
        // With no SWITCH callback registered, nothing runs: no tracking, no welcome dialog, and
        // the activity is not finished.
        Callback2 switchCallback = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.SWITCH);
        if (switchCallback != null) {
            RiverDataMonitor.getInstance().trackLoginCallback(CallLoginType.get(userType));
            if (resultCode == 1) {
                // On success the game gets the manager's login data map as is; the welcome dialog
                // then hides the page and finishes the activity when it closes.
                GlobalLoginManager.getInstance().callbackToGame(data, switchCallback);
                //切换账号成功，欢迎弹窗结束后finish webview
                showWelcomeDialog(activity);
            } else {
                // Any non-1 result is reported to the game as code 0 with only the message, e.g.
                // resultCode 5 and msg "m" become onResult(0, {"msg":"m"}).
                Map<String, String> loginMap = new HashMap<>();
                loginMap.put(MSG_KEY, msg);
                switchCallback.onResult(0, loginMap);
            }
        }
    }

    /**
     * Js call Android 后隐藏显示
     *
     * @param activity     activity
     * @param jsonParams   js call android 的参数
     */
    public void hideWindowWithinDays(Activity activity, String jsonParams) {
        LogHelper.d(TAG, "hideWindowWithinDays activity=" + activity + " jsonParams=" + jsonParams);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "hideWindowWithinDays Exception = " + e);
            return;
        }
        // 是否还需要提醒
        int needNotHintCode = jsonObject.optInt(CHECKED_KEY);
        // 设置保留天数
        int keepDays = jsonObject.optInt("days");
        // id标识
        String keepWIndowMsg = jsonObject.optString("popupIds");
        //动作标识
        String popupEvent = jsonObject.optString("popupEvent");
        // Only a "checked" value of exactly 1 counts as true; missing fields reach the popup
        // manager as 0 or an empty string. The page gets no reply.
        GlobalPopupManager.getInstance().hideWithinDays(activity, needNotHintCode == 1, keepDays, keepWIndowMsg, popupEvent);
    }

    /**
     * Js call Android 后隐藏显示
     *
     * @param jsonParams   js call android 的参数
     * @param callback     js 回调
     */
    public void hideNavContainerBack(String jsonParams,final JSCallback callback) {
        LogHelper.d(TAG, "hideNavContainerBack jsonParams=" + jsonParams+" callback="+callback);
        LogHelper.e(TAG,"hideNavContainerBack jsonParams:"+jsonParams);
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonParams);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "hideNavContainerBack Exception = " + e);
            return;
        }

        // 游戏前线回调函数名
        String callbackName = jsonObject.optString(CALLBACK_KEY);
        // The reply is always result "1" with an empty message and no data; the page's other
        // fields are not read.
        JSParams jsParams = new JSParams();
        jsParams.setMsg("");
        jsParams.setResult("1");
        String paramsJson =  GsonProvider.getGson().toJson(jsParams);
        LogHelper.d(TAG, "hideNavContainerBack callback js params = " + paramsJson);
        // As in the other handlers, a missing "callback" field still reaches onFinished as an
        // empty name.
        callback.onFinished(callbackName, paramsJson);
    }
}

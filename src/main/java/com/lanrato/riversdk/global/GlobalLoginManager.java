/*
 * Routes every public login action to one lazily created BaseLoginManager, which getLoginManager
 * picks from the USER_MODE setting. Each call passes the application context for that lookup and
 * hands the Activity or Context itself to the delegate. Around the delegate it keeps the shared
 * state of this singleton: the chosen manager and a failed-login counter that triggers a
 * reset-password dialog. switchPlatAccount chains a platform logout into a fresh login.
 * callbackToGame turns the server's login fields into the map given to the game.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.Callback2;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.tracking.AppsFlyerHelper;
import com.lanrato.riversdk.global.AccountCacheManager;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.model.GlobalUserInfo;
import com.lanrato.riversdk.global.AdapterProvider;
import com.lanrato.riversdk.global.webview.WebUrlUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 国际版本的login管理类，封装所有login相关接口，具体login逻辑下沉到BaseLoginManager的子类去实现。
 */
public class GlobalLoginManager {

    public static final String TAG = "GlobalLoginManager";
    /**
     * Threshold for handleLoginFailTooMany: the dialog appears on the call that brings the counter
     * to 4.
     */
    public static final int MAX_LOGIN_FAIL_COUNT = 4; // 最大登录错误次数

    // 注意初始化顺序，不能把对象的初始化放到静态代码块之后，否则对象会被赋值为null。在调用静态方法的时候，会优先运行静态代码块
    private static volatile GlobalLoginManager instance = null;

    /**
     * Created once inside the synchronized getLoginManager; nothing here sets it back to null, so
     * the mode chosen on the first call stays for the life of this singleton, even after dispose.
     */
    private volatile BaseLoginManager loginManager;
    /**
     * Counts failures since the last reset; only handleLoginFailTooMany changes it.
     */
    private AtomicInteger loginFailCount;

    static {
        LogHelper.d(TAG, "<clinit>");
    }

    /**
     * Private so getInstance is the only way to obtain the object and the counter starts at zero
     * exactly once.
     */
    private GlobalLoginManager() {
        loginFailCount = new AtomicInteger(0);
    }

    /**
     * 通过双重检验锁获取单例
     */

    public static GlobalLoginManager getInstance() {
        // The volatile instance field makes the fully constructed object visible to threads that
        // skip the synchronized block.
        if (instance == null) { // 第一次检查，不同步，有性能优势
            synchronized (GlobalLoginManager.class) {
                if (instance == null) { // 第二次检查，同步，保证线程安全
                    instance = new GlobalLoginManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so concurrent first calls cannot build two managers. A non-empty USER_MODE in
     * the config wins and is persisted. When it is empty, the mode saved by an earlier run is
     * used. Example: config "1" selects NormalLoginManager and stores "1"; a later run with no
     * config value reads "1" back and again gets NormalLoginManager.
     */
    public synchronized BaseLoginManager getLoginManager(Context context) {
        LogHelper.d(TAG, "getLoginManager context=" + context);
        if (loginManager == null) {
            String userMode = SdkInformation.getInstance().getConfigDataMap().getStringData("USER_MODE");
            if (StringUtils.isEmpty(userMode)) {
                userMode = AccountCacheManager.getInstance().getUserMode(context);
            } else {
                AccountCacheManager.getInstance().setUserMode(context, userMode);
            }
            loginManager = new LoginManagerFactory().getLoginManager(userMode);
        }
        return loginManager;
    }

    /**
     * Only the exact string "1" selects NormalLoginManager; null, empty or any other value falls
     * through to DefaultLoginManager.
     */
    private class LoginManagerFactory {
        public BaseLoginManager getLoginManager(String userMode) {
            if ("1".equals(userMode)) {
                return new NormalLoginManager();
            }
            return new DefaultLoginManager();
        }
    }

    /**
     * 显示自动登录及登录界面
     *
     * @param activity      当前activity
     * @param loginCallback 登录回调
     */
    public void autoLogin(final Activity activity, final ResultCallback<Map<String, String>> loginCallback) {
        LogHelper.d(TAG, "autoLogin activity=" + activity + " loginCallback=" + loginCallback);
        getLoginManager(activity.getApplicationContext()).autoLogin(activity, loginCallback);
    }

    /**
     * 按指定用户类型发起登录
     *
     * @param activity 当前activity
     * @param type     用户类型
     * @param bundle   登录所需数据
     * @param callback 登录回调
     */
    public void login(Activity activity, UserType type, DataBundle bundle, ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "doLoginAction activity=" + activity + " type=" + type + " bundle=" + bundle + " loginCallback=" + callback);
        getLoginManager(activity.getApplicationContext()).login(activity, type, bundle, callback);
    }

    /**
     * 注销登录操作
     */
    public void logout(Context context, UserType userType, final ResultCallback<Map<String, String>> logoutCallback) {
        LogHelper.d(TAG, "logout context=" + context + " userType=" + userType + " logoutCallback=" + logoutCallback);
        getLoginManager(context.getApplicationContext()).logout(context, userType, logoutCallback);
    }

    /**
     * <p>各third login activity的回调<p/>
     *
     * @param requestCode 请求标识符
     * @param resultCode 结果码
     * @param data intent数据
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult activity=" + activity + " requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
        getLoginManager(activity.getApplicationContext()).onActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * 移除登录状态，并释放资源
     */
    public void dispose(Activity activity){
        LogHelper.d(TAG, "dispose activity=" + activity);
        // Only the delegate's resources are released; the cached delegate object itself is kept
        // and reused by later calls.
        getLoginManager(activity.getApplicationContext()).release(activity.getApplicationContext());
    }

    /**
     * 显示登录界面
     */
    public void presentLoginView(Activity activity) {
        LogHelper.d(TAG, "presentLoginView activity=" + activity);
        getLoginManager(activity.getApplicationContext()).showLoginView(activity);
    }

    /**
     * 注册账号
     */
    public void register(Activity activity, String account, String pwd, ResultCallback<Map<String, String>> callback) {
        // The account name is logged but the password is deliberately left out of the log line.
        LogHelper.d(TAG, "register activity=" + activity + " account=" + account + " callback=" + callback);
        DataBundle bundle = new DataBundle();
        // These key names match what NormalLoginManager.register reads, so the delegate finds the
        // credentials without extra mapping.
        bundle.putStringData("LOGIN_USERNAME",account);
        bundle.putStringData("LOGIN_PWD",pwd);
        getLoginManager(activity.getApplicationContext()).register(activity, bundle, callback);
    }

    /**
     * 登出平台操作
     */
    public void platformLogout(Context context, UserType userType, final ResultCallback<Map<String, String>> logoutCallback) {
        LogHelper.d(TAG, "platformLogout context=" + context + " userType=" + userType + " logoutCallback=" + logoutCallback);
        getLoginManager(context.getApplicationContext()).platformLogout(context, userType, logoutCallback);
    }

    /**
     * 先登出当前平台账号，成功后再按新的用户类型发起登录
     */
    public void switchPlatAccount(final Activity activity, final DataBundle dataBundle, final ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "switchPlatAccount activity=" + activity + " dataBundle=" + dataBundle + " callback=" + callback);
        // The tracking event is sent before logout starts, so login_start is recorded even when
        // the logout then fails.
        final UserType userType = UserType.toUserType(dataBundle.getStringData("USERTYPE"));
        Map<String, Object> param = new HashMap<>();
        param.put("userType", userType.toString());
        RiverDataMonitor.getInstance().trackLoginStatus("login_start", param);
        // The new login starts only after the platform logout succeeds; on error or failure the
        // caller's callback gets the same code and message, and no login is attempted.
        platformLogout(activity, userType, new ResultCallback<Map<String, String>>() {
            @Override
            public void onSuccess(int i, Map<String, String> data) {
                doSwitchAccountAction(activity, dataBundle, callback);
            }

            @Override
            public void onError(int i, String error) {
                callback.onError(i, error);
            }

            @Override
            public void onFailure(int i, String error) {
                callback.onFailure(i, error);
            }
        });
    }

    /**
     * 显示欢迎回来的ToastDialog
     *
     * @param activity 当前activity
     */
    public void showWelcomeToast(Activity activity) {
        LogHelper.d(TAG, "showWelcomeToast activity=" + activity);
        // Passes no finish listener, so nothing is called back when the dialog closes.
        showWelcomeDialog(activity, null);
    }

    /**
     * 显示欢迎回来的ToastDialog
     *
     * @param callback 关闭dialog 回调
     */
    public void showWelcomeDialog(Activity activity, WelcomeDialog.OnFinishedListener callback) {
        LogHelper.d(TAG, "showWelcomeToast activity=" + activity + " callback=" + callback);
        // An invalid activity means no dialog is shown and the listener is never invoked.
        if (CommonUtils.isValidActivity(activity)) {
            String displayName = GlobalUserInfo.getInstance().getDisplayName();
            WelcomeDialog currentDialog = new WelcomeDialog(activity, callback);
            // Falls back to the stored login account when no display name is set.
            if (StringUtils.isNotEmpty(displayName)) {
                currentDialog.show(displayName);
            } else {
                currentDialog.show(UserInformation.getInstance().getLoginAccount());
            }
        }
    }

    /**
     * 登录出现错误超过上限时的处理，展示报错提示, 重置为初始状态（0）
     *
     * @param activity activity
     * @return true - 已处理；false-未处理
     */
    public boolean handleLoginFailTooMany(Activity activity) {
        LogHelper.d(TAG, "showDialogWhenLoginFailTooMany activity=" + activity);
        // Incremented on every call, before the check. Example: calls one to three return false;
        // the fourth reaches 4, shows the dialog, resets to 0 and returns true.
        loginFailCount.incrementAndGet();
        boolean isTooMany = loginFailCount.get() >= MAX_LOGIN_FAIL_COUNT;

        if (isTooMany) {
            String loginFailTooMany = ResourceUtils.getString(activity, "g1_login_fail_too_many_tip");
            String button = ResourceUtils.getString(activity, "g1_reset_password");
            String link = WebUrlUtils.getResetPasswordUrl();
            showLoginErrorDialog(activity, loginFailTooMany, button, link);
            // Resetting after the dialog lets the next run of failures count from zero again.
            loginFailCount.set(0);
        }
        return isTooMany;
    }

    /**
     * Clears in-memory user data first, then the persisted cache. Storing NULL_TYPE means a later
     * NormalLoginManager.autoLogin that reaches its type lookup falls back to normal account
     * login.
     */
    protected void clearLoginInfo(Context context) {
        LogHelper.d(TAG, "clearLoginInfo context=" + context);
        // 清除登陆信息
        UserInformation.getInstance().clearUserInfo();
        GlobalUserInfo.getInstance().clear();
        // 清除缓存里的登录信息
        AccountCacheManager.getInstance().clearRealtimeStorage(context);
        AccountCacheManager.getInstance().setAutoLogin(context, false);
        AccountCacheManager.getInstance().setUserType(context, UserType.NULL_TYPE);
    }

    /**
     * Re-reads USERTYPE from the same bundle and passes the whole bundle on, so any credentials
     * the caller put there reach the delegate's login.
     */
    private void doSwitchAccountAction(Activity activity, DataBundle params, ResultCallback<Map<String, String>> callback) {
        LogHelper.d(TAG, "doSwitchAccountAction activity=" + activity + " params=" + params + " callback=" + callback);
        UserType loginType = UserType.toUserType(params.getStringData("USERTYPE"));
        LogHelper.i(TAG, "doSwitchAccountAction loginType = " + loginType);
        getLoginManager(activity.getApplicationContext()).login(activity, loginType, params, callback);
    }

    /**
     * 账号登录后，回调游戏侧的方法
     *
     * @param dataMap 返回的数据
     */
    public void callbackToGame(final Map<String, String> dataMap, Callback2 callback) {
        LogHelper.d(TAG, "callback2Game serverParams=" + dataMap + " callback=" + callback);
        // With a null callback nothing is built. Server keys are renamed to the game-facing names;
        // absent keys become null values, except SID and PID, which default to an empty string.
        if (callback != null) {
            Map<String, String> map2Game = new HashMap<>();
            map2Game.put("userType", dataMap.get("USER_TYPE"));
            map2Game.put("msg",dataMap.get("msg"));
            String userId = dataMap.get("UID");
            map2Game.put("userId", userId);
            map2Game.put("sign", dataMap.get("GAME_TOKEN"));
            map2Game.put("timeStamp", dataMap.get("TIMESTAMP"));
            map2Game.put("device", SdkInformation.getInstance().getDeviceId());
            map2Game.put("gameCode", SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE"));
            map2Game.put("SID", dataMap.containsKey("SID") ? dataMap.get("SID") : "");
            map2Game.put("pid", dataMap.containsKey("PID") ? dataMap.get("PID") : "");
            map2Game.put("uniqueId", SdkInformation.getInstance().getAdvertisingIdCache());
            map2Game.put("afid", AppsFlyerHelper.getInstance().getAppsFlyerId());
            map2Game.put("channelId", SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.PublishPlatform"));

            map2Game.put("is_gp_bind",GlobalUserInfo.getInstance().getGpBinding());
            map2Game.put("gp_name",GlobalUserInfo.getInstance().getGpName());

            map2Game.put("is_fb_bind",GlobalUserInfo.getInstance().getFbBinding());
            map2Game.put("fb_name",GlobalUserInfo.getInstance().getFbName());

            map2Game.put("is_tw_bind",GlobalUserInfo.getInstance().getTwitterBinding());
            map2Game.put("tw_name",GlobalUserInfo.getInstance().getTwName());

            map2Game.put("is_line_bind",GlobalUserInfo.getInstance().getLineBinding());
            map2Game.put("line_name",GlobalUserInfo.getInstance().getLineName());

            map2Game.put("is_naver_bind",GlobalUserInfo.getInstance().getNaverBinding());
            map2Game.put("naver_name",GlobalUserInfo.getInstance().getNaverName());

            map2Game.put("is_upgrade", dataMap.get("IS_UPGRADE"));
            map2Game.put("upgrade_name", dataMap.get("UPGRADE_NAME"));
            map2Game.put("remark", dataMap.get("REMARK"));

            // fromPreRegister is "true" only when checkFirstLogin returns 1 for this user id, and
            // "false" otherwise.
            boolean fromPreRegister = UserInformation.getInstance().checkFirstLogin(userId) == 1;
            map2Game.put("fromPreRegister", String.valueOf(fromPreRegister));

            // The game always receives result code 1 from this path; failures are not reported
            // through this method.
            callback.onResult(1, map2Game);
        }
    }

    /**
     * 显示请求错误的dialog
     *
     * @param activity        activity
     * @param errMsg          错误信息
     * @param buttonText      button文字
     * @param externalH5Url   button对应的h5地址
     */
    public static void showLoginErrorDialog(Activity activity, String errMsg, String buttonText, String externalH5Url) {
        // Static, so callers without the singleton can show the dialog; the UI adapter decides how
        // the message, button and link are presented.
        LogHelper.d(TAG, "showLoginErrorDialog activity=" + activity + " msg=" + errMsg + " btnText=" + buttonText + " link=" + externalH5Url);
        AdapterProvider.getUIAdapter().showDialog(activity, errMsg, buttonText, externalH5Url);
    }
}

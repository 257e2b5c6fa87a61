/*
 * Presenter between the login content view and GlobalLoginManager. Navigation calls go to the held
 * GlobalLoginContentView, and each sign-in button maps to one UserType passed to
 * GlobalLoginManager.login with the caller's callback. Account login and registration check their
 * input first; when a check fails they show a toast from a string resource name instead of calling
 * the manager. Terms and privacy pages are chosen by locale, and the welcome dialog hides the
 * activity's content while it is shown.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;

import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ToastUtil;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.model.DataBundle;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.GlobalLoginManager;
import com.lanrato.riversdk.global.login.view.GlobalLoginContentView;
import com.lanrato.riversdk.global.login.view.WelcomeDialog;
import com.lanrato.riversdk.global.LocaleUtils;
import com.lanrato.riversdk.global.webview.WebUrlUtils;
import com.lanrato.riversdk.global.webview.WebViewLauncher;

import java.util.Map;

/**
 * @desc  用户登录界面 Presenter 层
 */
public class LoginPresenter {

    /**
     * May be null; every method that uses it checks first, so a presenter built with null ignores
     * navigation calls.
     */
    private GlobalLoginContentView containerView;

    public LoginPresenter(GlobalLoginContentView containerView) {
        this.containerView = containerView;
    }

    /**
     * 用户登录界面返回按钮事件
     */
    public void goBack(){
        if(containerView!=null){
            containerView.onBackPressed();
        }
    }

    /**
     * 展示用户登录界面
     */
    public void showLogin() {
        if (containerView != null) {
            containerView.showLoginView();
        }
    }

    /**
     * 显示注册界面
     */
    public void showRegister() {
        if(containerView!=null){
            containerView.showRegisterView();
        }
    }

    /**
     * 使用 Line 账号登录
     *
     * @param callback 监听返回事件
     */
    public void loginLine(Activity activity, ResultCallback<Map<String, String>> callback) {
        // Third-party logins pass a null data bundle; only account login supplies credentials in a
        // bundle.
        GlobalLoginManager.getInstance().login(activity, UserType.LINE_TYPE, null, callback);
    }

    /**
     * 使用 Naver 账号登录
     *
     * @param callback 监听返回事件
     */
    public void loginNaver(Activity activity, ResultCallback<Map<String, String>> callback) {
        GlobalLoginManager.getInstance().login(activity, UserType.NAVER_TYPE, null, callback);
    }

    /**
     * 使用 Twitter 账号登录
     *
     * @param callback 监听返回事件
     */
    public void loginTwitter(Activity activity, ResultCallback<Map<String, String>> callback) {
        GlobalLoginManager.getInstance().login(activity, UserType.TWITTER_TYPE, null, callback);
    }

    /**
     * 显示服务条款界面，依据当前环境语言决定是否显示中文协议
     *
     * @param activity 当前 activity
     */
    public void openTerms(Activity activity) {
        // Chinese locales get the Chinese terms URL; any other locale gets the default one.
        WebViewLauncher.launch(activity, LocaleUtils.isChineseLocale() ? WebUrlUtils.getChineseTermsUrl() : WebUrlUtils.getTermsUrl());
    }

    /**
     * 显示欢迎页面
     *
     * @param activity
     */
    public void showWelcomeDialog(final Activity activity) {
        if (activity != null) {
            // The activity's content view is hidden so only the welcome dialog is visible until it
            // finishes.
            activity.getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.GONE);
            GlobalLoginManager.getInstance().showWelcomeDialog(activity, new WelcomeDialog.OnFinishedListener() {
                @Override
                public void onFinished() {
                    // When the dialog finishes, a dedicated SDKLoginActivity is closed outright,
                    // and any other host activity gets its content made visible again.
                    if (activity instanceof SDKLoginActivity) {
                        finishActivity(activity);
                    } else {
                        activity.getWindow().getDecorView().findViewById(android.R.id.content).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 使用账号和密码登录
     * @param activity
     * @param userName 账号
     * @param password  密码
     * @param callback  回调监听
     */
    public void loginWithAccount(Activity activity, String userName, String password, ResultCallback<Map<String, String>> callback) {
        // Checks run in order and stop at the first failure, so an empty username and an empty
        // password produce only the account prompt.
        if (StringUtils.isEmpty(userName)) {
            showToast(activity, "g1_sdk_enter_account_text");
            return;
        }
        if (StringUtils.isEmpty(password)) {
            showToast(activity, "g1_sdk_enter_pwd_text");
            return;
        }
        // Credentials reach the manager under the LOGIN_USERNAME and LOGIN_PWD keys with
        // NORMAL_TYPE.
        DataBundle bundle = new DataBundle();
        bundle.putStringData("LOGIN_USERNAME", userName);
        bundle.putStringData("LOGIN_PWD", password);
        GlobalLoginManager.getInstance().login(activity, UserType.NORMAL_TYPE, bundle, callback);
    }

    /**
     * 使用谷歌账号登录
     * @param callback  回调监听
     */
    public void loginGoogle(Activity activity, ResultCallback<Map<String, String>> callback) {
        GlobalLoginManager.getInstance().login(activity, UserType.GOOGLE_TYPE, null, callback);
    }

    /**
     * 用户进入匿名模式
     * @param callback  回调监听
     */
    public void loginAnonymous(Activity activity, ResultCallback<Map<String, String>> callback) {
        GlobalLoginManager.getInstance().login(activity, UserType.ANYNOMOUS_TYPE, null, callback);
    }

    /**
     * 打开帮助中心
     */
    public void openHelp(Activity activity) {
        // Unlike terms and privacy, help opens through WebViewUtil rather than WebViewLauncher and
        // has no locale-specific URL.
        WebViewUtil.open(activity, WebUrlUtils.getHelpUrl());
    }

    /**
     * 打开隐私协议
     * @param activity
     */
    public void openPrivacy(Activity activity) {
        WebViewLauncher.launch(activity, LocaleUtils.isChineseLocale() ? WebUrlUtils.getChinesePrivacyUrl() : WebUrlUtils.getPrivacyUrl());
    }

    /**
     * 使用 Facebook 账号登录
     * @param activity
     * @param callback 回调监听
     */
    public void loginFacebook(Activity activity,ResultCallback<Map<String, String>> callback){
        GlobalLoginManager.getInstance().login(activity, UserType.FACEBOOK_TYPE, null, callback);
    }

    /**
     * 注册
     *
     * @param activity
     * @param email           账号
     * @param password        密码
     * @param confirmPassword 再次确认密码
     * @param callback        注册回调
     */
    public void register(Activity activity,String email,String password,String confirmPassword,ResultCallback<Map<String, String>> callback){
        if (StringUtils.isEmpty(email)) {
            showToast(activity, "g1_sdk_enter_account_text");
            return;
        }
        // If either password field is empty, the same prompt appears as for an empty password at
        // login.
        if (StringUtils.isEmpty(password)||StringUtils.isEmpty(confirmPassword)) {
            showToast(activity, "g1_sdk_enter_pwd_text");
            return;
        }
        // This check follows the emptiness checks, so it only compares two non-empty values; for
        // example "abc" and "abd" stop here with the not-match toast.
        if(!StringUtils.isEqual(password,confirmPassword)){
            showToast(activity, "g1_sdk_password_not_match");
            return;
        }
        // Only the email and the first password reach the manager; confirmPassword is used solely
        // for the check above.
        GlobalLoginManager.getInstance().register(activity, email, password, callback);

    }

    /**
     * 结束当前 Activity
     * @param activity 要结束的 activity
     */
    public void finishActivity(Activity activity){
        // Activities that are already finishing are skipped, so finish is not requested twice.
        if(activity!=null&&!activity.isFinishing()){
            activity.finish();
        }
    }

    /**
     * 吐司提示用户
     * @param activity 当前activity
     * @param key      字符串资源名
     */
    public void showToast(Activity activity, String key) {
        // The key names a string resource that is looked up by name, and the toast is centred on
        // screen.
        ToastUtil.toastByResName(activity, key, Gravity.CENTER);
    }
}

/*
 * Declares the calls a game makes into the SDK: Activity lifecycle forwarding, initialisation,
 * login through several providers, account binding, purchases, event reporting, sharing, and
 * opening SDK screens such as FAQ, notices and web views. Every method except sqSDKhasLogin
 * returns void. Any result therefore reaches the caller only through an SDKCallback or
 * ShowViewCallback argument, where the method takes one.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.ShowViewCallback;
import com.lanrato.riversdk.core.login.model.UserType;
import com.lanrato.riversdk.core.share.SocialType;

import java.util.List;

public interface GameSdkApi {
    //生命周期
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    /**
     * Takes the Activity plus the same request code, result code and Intent that
     * Activity.onActivityResult receives.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onNewIntent(Activity context, Intent intent);

    /**
     * 初始化SDK
     */
    void sqSDKInit(Activity activity);

    /**
     * Use this overload when the caller needs to hear how initialisation ended, since the other
     * sqSDKInit takes no callback and returns nothing.
     */
    void sqSDKInit(Activity activity, SDKCallback sdkCallback);

    /**
     * 设置本地语言
     */
    void sqSDKSetLocalLanguage(Activity mainActivity, int _mbLocalLanguage);

    /**
     * 打开登录界面
     */
    void sqSDKPresentLoginView(Activity activity, SDKCallback sdkCallback);

    /**
     * 退出游戏
     */
    void sqSDKExitGame(Activity activity, SDKCallback uiCallback);

    /**
     * Takes neither an Activity nor a callback, so nothing in this signature reports whether the
     * version was applied.
     */
    void sqSDKSetGameVersion(String gameVersion);

    /**
     * The event is described by three plain strings, key, value and event, and no callback returns
     * the outcome.
     */
    void sqSDKTrackGameEvent(String key, String value, String event);

    /**
     * Takes only a callback and no Activity, so it registers a listener for later account switches
     * rather than starting one.
     */
    void sqSDKSetSwitchAccountCallback(SDKCallback mSwitchAccountCallback);

    /**
     * Same registration pattern as the switch-account callback, for account binding.
     */
    void sqSDKSetAccountBindCallback(SDKCallback mAccountBindCallback);

    /**
     * Answers synchronously, so it reflects only the login state known at the moment of the call.
     */
    boolean sqSDKhasLogin();

    /**
     * 退出当前账号
     */
    void sqSDKLogout(Context context, SDKCallback sdkCallback);

    /**
     * Facebook登录
     */
    void sqSDKFacebookLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * 游客登录
     */
    void sqSDKGuestLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * Line登录
     */
    void sqSDKLineLogin(Activity activity, SDKCallback uiCallback);

    /**
     * 华为登录
     */
    void sqSDKHuaweiLogin(Activity activity, SDKCallback uiCallback);

    /**
     * Naver登录
     */
    void sqSDKNaverLogin(Activity activity, SDKCallback uiCallback);

    /**
     * Twitter登录
     */
    void sqSDKTwitterLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * Google登录
     */
    void sqSDKGoogleLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * 自动登录
     */
    void sqSDKAutoLogin(Activity activity, SDKCallback sdkCallback);

    /**
     * 设置屏幕方向
     */
    void setScreenOrientation(int screenOrientation);

    /**
     * 绑定账号
     */
    void sqSDKBindPlatform(Activity activity, UserType userType, SDKCallback sdkCallback);

    /**
     * 解绑账号
     */
    void sqSDKUnbindPlatform(Activity activity, UserType userType, SDKCallback sdkCallback);

    /**
     * 打开游戏助手
     */
    void sqSDKOpenGameHelper(Activity activity);

    /**
     * 打开用户中心界面
     */
    void sqSDKPresentUserCenterView(Activity activity, ShowViewCallback showViewCallback);

    /**
     * 打开FB邀请好友界面
     *
     * @param activity 当前Activity
     * @param title    标题
     * @param message  提示信息
     * @param callback 结果回调
     */
    public void sqSDKInviteFBFriends(Activity activity, String title, String message, SDKCallback callback);

    /**
     * 获取FB好友信息
     */
    public void sqSDKFBInGameFriendInfo(Activity activity, SDKCallback callback);

    /**
     * 内购支付
     */
    void sqSDKInAppPurchase(Activity activity, Bundle data, SDKCallback sdkCallback);

    /**
     * Field-by-field form of the purchase. Amount and currency are passed as strings, and
     * pushMoneyMode is an int whose meaning this interface does not define.
     */
    void sqSDKInAppPurchase(Activity activity, String productId, String productDesc, String productName, String amount, String amountCurrency, String gameUserId, String serverId, int pushMoneyMode, SDKCallback sdkCallback);

    /**
     * Same fields as the previous overload without pushMoneyMode.
     */
    void sqSDKInAppPurchase(Activity activity, String productId, String productDesc, String productName, String amount, String amountCurrency, String gameUserId, String serverId, SDKCallback sdkCallback);

    /**
     * Adds a caller-supplied orderId ahead of productId. Because long runs of String arguments sit
     * side by side, the compiler cannot catch swapped values, so arguments must follow this
     * declaration order exactly.
     */
    void sqSDKInAppPurchase(Activity activity, String orderId, String productId, String productDesc, String productName, String amount, String amountCurrency, String gameUserId, String serverId, int pushMoneyMode, SDKCallback sdkCallback);

    /**
     * Facebook 上报事件
     */
    void sqSDKReportFacebookEvent(Context context, String eventName, double valueToSum, String payload);

    /**
     * Google 上报事件
     */
    void sqSDKReportGoogleEvent(Context context, String eventName, String payload);

    /**
     * 分享到社交平台
     *
     * @param activity      当前Activity
     * @param socialType    社交平台类型
     * @param title         显示标题
     * @param message       显示消息
     * @param imageUri      图片的uri
     * @param shareCallback 分享回调
     */
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, String message,
                                      Uri imageUri, SDKCallback shareCallback);

    /**
     * 分享到社交平台，带链接参数
     *
     * @param activity      当前Activity
     * @param socialType    社交平台类型
     * @param title         显示标题
     * @param imageUri      图片的uri
     * @param message       显示消息
     * @param shareCallback 分享回调
     */
    public void sqSDKShareToSocialAPP(Activity activity, SocialType socialType, String title, Uri imageUri, String
            message, String link, String linkHttp, SDKCallback shareCallback);

    /**
     * 设置广告渠道数据回调
     */
    void sqSDKSetAdChannelDataCallback(Activity activity, SDKCallback adChannelDataCallback);

    /**
     * 上报服务器code事件
     */
    void sqSDKReportServerCode(Activity activity, String key);


    /**
     * The three sqSDKReportServerCode overloads differ only in how the data is passed: a key
     * alone, a key with two order identifiers, or a Bundle.
     */
    void sqSDKReportServerCode(Activity activity, String key, String xyOrderId, String xyCpOrderId);

    /**
     * 上报服务器code事件
     */
    void sqSDKReportServerCode(Activity activity, Bundle data);

    /**
     * 获取google商品列表信息
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity, List<String> skuId,
                                     com.lanrato.riversdk.core.callback.SDKCallback sdkCallback);

    /**
     * 获取google商品列表信息
     */
    void sqSDKRequestGoogleSkuDetail(Activity activity, int skuType, List<String> skuId,
                                     com.lanrato.riversdk.core.callback.SDKCallback sdkCallback);

    /**
     * 获取FireBaseToken信息
     */
    void sqSDKGetFirebaseToken(Activity activity,
                               com.lanrato.riversdk.core.callback.SDKCallback sdkCallback);

    /**
     * 获取DeepLink数据
     */
    void sqSDKGetDeepLinkData(Activity activity, Intent intent, SDKCallback sdkCallback);

    /**
     * 打开Facebook社交中心
     */
    void sqSDKPresentFacebookSocialCenter(Activity activity, String title, String message, String link);


    /**
     * 打开FAQ界面
     */
    public void sqSDKPresentFAQView(Activity activity, ShowViewCallback callback);
    /**
     * Unlike the FAQ methods around it, this takes no ShowViewCallback, so there is no argument
     * through which the caller learns the outcome.
     */
    public void sqSDKPresentOnlineChatView(Activity activity);
    
    /**
     * Takes the same parameters as sqSDKPresentFAQView.
     */
    void sqSDKPresentLocalFAQView(Activity activity, ShowViewCallback callback);
    /*
    * 跳转到Naver sdk主页面
    * */
    void sqSDKPresentNaverSDKMainView(Activity activity);

    //*************************公告****************************************

    /**
     * 打开公告界面
     */
    public void sqSDKPresentNoticeView(Context context, ShowViewCallback callback);

    /**
     * 打开网页子窗口
     */
    public void sqSDKOpenWebFloatView(Activity activity, String url, String bottomText, String dialogType);

    /**
     * 打开链接
     */
    public void sqSDKOpenLink(Activity activity, String url, ShowViewCallback callback);

    /**
     * 用户绑定中心
     */
    public void sqSDKPresentUserBindCenter(Activity activity, ShowViewCallback callback);
}

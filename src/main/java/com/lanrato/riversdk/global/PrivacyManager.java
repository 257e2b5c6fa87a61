/*
 * Runs the pre-login consent flow. checkPrivacy reads the stored privacy rule and agreement state,
 * then shows either the provider-supplied privacy dialog or the web-link privacy dialog. Refusing
 * leads to a confirmation dialog that can save the refusal and end the process. The rule is stored
 * by applySdkInitInfo or the deprecated fetchSdkInitInfo, which also install the listener that
 * opens custom-dialog links. The singleton's dialogShowing flag is shared by these dialogs so a
 * second check does not stack another dialog. The class also builds request parameter maps and
 * runs a Korean age gate.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.customdialog.CustomDialogListener;
import com.lanrato.riversdk.core.customdialog.CustomDialogUtils;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.review.GameReviewManager;
import com.lanrato.riversdk.core.LogRequestUtils;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.AgeCallback;
import com.lanrato.riversdk.global.PrivacyCallback;
import com.lanrato.riversdk.global.floatview.EventTracker;
import com.lanrato.riversdk.global.AccountCacheManager;
import com.lanrato.riversdk.global.login.view.GlobalWebPrivacyDialog;
import com.lanrato.riversdk.global.login.view.RefusePrivacyDialog;
import com.lanrato.riversdk.global.GlobalPopupManager;
import com.lanrato.riversdk.global.resource.PrivayDialogProvider;
import com.lanrato.riversdk.global.view.AgeClassificationDialog;
import com.lanrato.riversdk.global.webview.WebUrlUtils;
import com.lanrato.riversdk.global.webview.WebViewLauncher;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 各个提示弹窗管理
 */
public class PrivacyManager {

    public static final String TAG = "b";

    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile PrivacyManager instance = null;

    /**
     * Values of the stored privacy rule; checkPrivacy treats any other non-zero value like
     * TYPE_PRIVACY_DIALOG.
     */
    public static final int TYPE_NONE = 0;                //不显示隐私政策弹窗
    public static final int TYPE_PRIVACY_DIALOG = 1;    //显示隐私政策弹窗
    public static final int TYPE_WEB_DIALOG = 3;        //显示隐私政策链接弹窗

    /**
     * Set just before a privacy dialog is shown and cleared by its confirm or cancel handler, so a
     * checkPrivacy call made meanwhile shows nothing.
     */
    private boolean dialogShowing;//是否正在显示Dialog

    private PrivacyManager() {

    }

    /**
     * The unsynchronized first check keeps later calls lock-free, and the second check inside the
     * lock stops two threads from both creating an instance.
     */
    public static PrivacyManager getInstance() {
        if (null == instance) {
            synchronized (PrivacyManager.class) {
                if (null == instance) {
                    instance = new PrivacyManager();
                }
            }
        }
        return instance;
    }

    /***
     * 检测是否显示隐私政策弹窗
     */
    public void checkPrivacy(final Activity activity, PrivacyCallback callback) {
        // Without a callback nothing could continue the flow, so nothing is checked or shown.
        if (callback == null) {
            return;
        }
        int dialogType = AccountCacheManager.getInstance().getShowPrivacyRule(activity);

        if (dialogType == TYPE_NONE) {
            //不需要显示用户隐私政策弹窗
            callback.onAcceptPrivacy();
            return;
        }

        //如果已经接受隐私政策，不需要再次显示，走下一步流程
        if (AccountCacheManager.getInstance().isAgreementState(activity)) {
            callback.onAcceptPrivacy();
            return;
        }

        //弹窗正在显示过程中，不再弹窗
        if (dialogShowing) {
            // The callback passed to this call is not invoked; the flow continues only through the
            // dialog already on screen.
            return;
        }

        Map<String, Object> options = new HashMap<>();
        options.put("privacyDialogType", dialogType);

        // Tracked only when a dialog is about to be shown, with the rule value under
        // privacyDialogType.
        RiverDataMonitor.getInstance().trackLoginStatus("show_privacy_dialog", options);

        // e.g. rule 3 shows the web-link dialog, while rule 1 or any other non-zero value, such as
        // 2, shows the provider's privacy dialog.
        if (dialogType == TYPE_PRIVACY_DIALOG) {
            dialogShowing = true;
            showPrivacyDialog(activity, callback);
        } else if (dialogType == TYPE_WEB_DIALOG) {
            dialogShowing = true;
            showWebPrivacyDialog(activity, callback);
        } else {
            dialogShowing = true;
            //其他情况默认为显示隐私政策弹窗
            showPrivacyDialog(activity, callback);
        }
    }

    /***
     * 获取SDK隐私政策初始化相关信息
     */
    @Deprecated
    @SuppressWarnings("deprecation")
    public void fetchSdkInitInfo(final Context context) {
        // Error and failure are only logged, leaving the stored rule and dialog listener
        // unchanged.
        BusinessCallUtil.requestSDKConfig(context, new ResultCallback<JSONObject>() {
            @Override
            public void onError(int code, String message) {
                LogHelper.d(TAG, "getSDKInitInfo onFailure statusCode=" + code + ",errorMsg" + message);
            }

            @Override
            public void onFailure(int code, String message) {
                LogHelper.d(TAG, "getSDKInitInfo onFailure statusCode=" + code + ",errorMsg" + message);
            }

            @Override
            public void onSuccess(int code, JSONObject data) {
                if (data != null) {
                    // optInt gives 0 for a missing key, so a response without RULE_STYLE stores
                    // the value checkPrivacy treats as TYPE_NONE.
                    int privacyRule = data.optInt("RULE_STYLE");
                    int customDialogRule = data.optInt("CUSTOM_DIALOG");

                    LogHelper.d(TAG, "getSDKInitInfo privacyRule=" + privacyRule + ", customDialogRule=" + customDialogRule);

                    //存储隐私政策规则信息
                    AccountCacheManager.getInstance().setShowPrivacyRule(context, privacyRule);

                    // 存储自定义弹窗的相关信息
                    // 并且设置 CustomDialogListener
                    CustomDialogUtils.setCustomDialogRule(context, customDialogRule);
                    // Installed only when the response carries data, together with the stored
                    // rules above.
                    CustomDialogUtils.getInstance().setCustomDialogListener(new CustomDialogListener() {
                        @Override
                        public void openBrowser(Activity activity, String url, boolean isNeedLogin, boolean isNeedAppendCommonParams) {
                            if (isNeedAppendCommonParams) {
                                // Common parameters are appended before login parameters, so when
                                // both flags are set the login parameters go onto the already
                                // extended URL.
                                url = WebUrlUtils.appendCommonParams(url);
                            }

                            WebViewUtil.openUrl(activity, isNeedLogin ? WebUrlUtils.appendLoginParams(url) : url);
                        }

                        @Override
                        public void openWebview(Activity activity, String url, boolean isNeedLogin, boolean isNeedAppendCommonParams, Bundle bundle) {
                            if (isNeedAppendCommonParams) {
                                url = WebUrlUtils.appendCommonParams(url);
                            }
                            WebViewLauncher.launch(activity, isNeedLogin ? WebUrlUtils.appendLoginParams(url) : url, bundle);
                        }
                    });
                }
            }
        });
    }

    /***
     * 设置SDK隐私政策初始化相关信息
     */
    public void applySdkInitInfo(final Context context, JSONObject data) {
        // Same storage and listener setup as fetchSdkInitInfo, but from data the caller already
        // holds; null data changes nothing.
        LogHelper.d("GlobalSDKManager", "setSDKInitInfo context=" + context + " data=" + data);
        if (data != null) {
            // A missing RULE_STYLE reads as 0 and is stored as TYPE_NONE, after which checkPrivacy
            // accepts without showing a dialog.
            int privacyRule = data.optInt("RULE_STYLE");
            int customDialogRule = data.optInt("CUSTOM_DIALOG");

            LogHelper.d(TAG, "setSDKInitInfo privacyRule=" + privacyRule + ", customDialogRule=" + customDialogRule);

            //存储隐私政策规则信息
            AccountCacheManager.getInstance().setShowPrivacyRule(context, privacyRule);

            // 存储自定义弹窗的相关信息
            // 并且设置 CustomDialogListener
            CustomDialogUtils.setCustomDialogRule(context, customDialogRule);
            CustomDialogUtils.getInstance().setCustomDialogListener(new CustomDialogListener() {
                @Override
                public void openBrowser(Activity activity, String url, boolean isNeedLogin, boolean isNeedAppendCommonParams) {
                    if (isNeedAppendCommonParams) {
                        url = WebUrlUtils.appendCommonParams(url);
                    }

                    // isNeedLogin chooses between the URL with login parameters and the URL as it
                    // stands; this path opens it with WebViewUtil, while openWebview goes through
                    // WebViewLauncher with the extra bundle.
                    WebViewUtil.openUrl(activity, isNeedLogin ? WebUrlUtils.appendLoginParams(url) : url);
                }

                @Override
                public void openWebview(Activity activity, String url, boolean isNeedLogin, boolean isNeedAppendCommonParams, Bundle bundle) {
                    if (isNeedAppendCommonParams) {
                        url = WebUrlUtils.appendCommonParams(url);
                    }
                    WebViewLauncher.launch(activity, isNeedLogin ? WebUrlUtils.appendLoginParams(url) : url, bundle);
                }
            });
        }
    }

    /***
     * 显示隐私政策链接弹窗
     */
    private void showWebPrivacyDialog(final Activity activity, final PrivacyCallback callback) {
        if (callback == null) {
            return;
        }
        LogHelper.d(TAG, "showWebPrivacyDialog");
        // Both handlers clear dialogShowing first so a later checkPrivacy is not blocked.
        Dialog dialog = new GlobalWebPrivacyDialog(activity, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                //隐私弹窗接受后操作
                dialogShowing = false;
                // Once saved, a later checkPrivacy takes the agreement branch and accepts without
                // a dialog.
                AccountCacheManager.getInstance().setAgreementState(activity.getApplicationContext(), true);
                callback.onAcceptPrivacy();
            }

            @Override
            public void onCancel() {
                //隐私弹窗拒绝后操作
                dialogShowing = false;
                // Declining here always leads to the refuse confirmation; the provider's
                // shouldRefuse is not consulted for the web dialog.
                showRefusePrivacyDialog(activity, callback);
            }
        });
        dialog.show();
    }

    /***
     * 显示隐私政策弹窗
     */
    private void showPrivacyDialog(final Activity activity, final PrivacyCallback callback) {
        if (callback == null) {
            return;
        }

        LogHelper.d(TAG, "showPrivacyDialog");

        //returns custom provided privacy dialog
        PrivayDialogProvider provider = AdapterProvider.getPrivacyDialogProvider();

        // The provider comes from AdapterProvider, so a router-registered provider replaces
        // DefaultPrivacyDialogProvider; the handlers below capture it, so it must stay effectively
        // final.
        final Dialog dialog = provider.createDialog(activity, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                //隐私弹窗接受后操作
                dialogShowing = false;
                AccountCacheManager.getInstance().setAgreementState(activity.getApplicationContext(), true);
                callback.onAcceptPrivacy();
            }

            @Override
            public void onCancel() {
                //隐私弹窗拒绝后操作
                dialogShowing = false;

                // When the provider declines refusal, cancelling ends the flow: neither callback
                // method runs and no further dialog appears.
                if (!provider.shouldRefuse()) {
                    return;
                }
                showRefusePrivacyDialog(activity, callback);
            }
        });
        dialog.show();
    }

    /***
     * 显示拒绝隐私政策弹窗
     */
    private void showRefusePrivacyDialog(final Activity activity, final PrivacyCallback callback) {
        if (callback == null) {
            return;
        }

        LogHelper.d(TAG, "showRefusePrivacyDialog");

        // Confirming here saves the refusal and exits, while cancelling may return to the privacy
        // dialog.
        Dialog dialog = new RefusePrivacyDialog(activity, new ConfirmCallback() {
            @Override
            public void onConfirm() {
                //确定拒绝隐私弹窗后操作
                AccountCacheManager.getInstance().setAgreementState(activity.getApplicationContext(), false);
                // The caller is told before exitApp starts its delay, leaving about 1.5 seconds
                // before the process ends.
                callback.onRefusePrivacy();
                exitApp();
            }

            @Override
            public void onCancel() {
                //放弃拒绝隐私弹窗后操作

                if (AccountCacheManager.getInstance().getShowPrivacyRule(activity) != TYPE_WEB_DIALOG) {
                    showPrivacyDialog(activity, callback);
                }
            }
        });
        dialog.show();
    }

    /**
     * 退出APP，延时1.5s关闭
     */
    public void exitApp() {
        // Runs on the executor, so this call returns at once and the process ends about 1500 ms
        // later.
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // In finally so the process still exits when the sleep is interrupted.
                    System.exit(0);
                }
            }
        });
    }

    /***
     * Game ID 拼接
     */
    public static Bundle getGameIdBundle() {
        // The configured PRODUCTID is sent under the key gameId.
        String productId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        Bundle requestData = new Bundle();
        requestData.putString("gameId", productId);
        return requestData;
    }

    /**
     * 用于网络请求的额外参数
     */
    public Map<String, String> buildRequestParams() {
        Bundle bundle = new Bundle();
        // Bundle.putAll overwrites existing keys, so a gameId in the common bundle would be
        // replaced by the one added next.
        bundle.putAll(LogRequestUtils.buildCommonBundle());
        bundle.putAll(getGameIdBundle());
        // The merged Bundle is turned into the string map used as request parameters.
        return RequestEntity.obtain(bundle);
    }

    /**
     * 获取应用评论请求的公共参数
     */
    public Map<String, String> buildReviewParams() {
        Bundle bundle = new Bundle();
        // Merged in this order, so on a key clash the review config wins over the popup params,
        // which win over the default tracking params.
        bundle.putAll(EventTracker.getDefaultParams());
        bundle.putAll(GlobalPopupManager.getInstance().getParams());
        bundle.putAll(GameReviewManager.getInstance().getSDKReviewConfigParams());
        return RequestEntity.obtain(bundle);
    }

    /**
     * 年龄确认弹窗
     */
    public void checkAgeRequirement(final Activity activity, final AgeCallback callback) {
        if (callback == null) {
            return;
        }

        String language = UserInformation.getInstance().getAppLanguage();
        // The age threshold comes from the integer resource g1_age_level.
        int ageLevel = activity.getResources().getInteger(ResourceUtils.getIntegerId(activity, "g1_age_level"));
        // The gate applies only when the app language is exactly "ko-KR" and the level is at least
        // 15; e.g. ko-KR with 12, or en-US with 19, passes straight through.
        if (!"ko-KR".equals(language) || ageLevel < 15) {
            //不需要年龄检测
            callback.satifyRequiredAge();
            return;
        }

        //已经进行过年龄检测
        if (!AccountCacheManager.getInstance().shouldShowAgeClassificationDialog(activity)) {
            callback.satifyRequiredAge();
            return;
        }

        AgeClassificationDialog dialog = new AgeClassificationDialog(activity, new AgeCallback() {
            @Override
            public void satifyRequiredAge() {
                callback.satifyRequiredAge();
                // State 2 is saved only after a pass and after the caller's callback; an under-age
                // answer only forwards the callback and saves nothing.
                AccountCacheManager.getInstance().setAgeClassificationDialogState(activity, 2);
            }

            @Override
            public void underRequiredAge() {
                callback.underRequiredAge();
            }
        });
        dialog.show();
    }

}

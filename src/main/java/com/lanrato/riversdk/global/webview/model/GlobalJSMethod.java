/*
 * Receives the calls a page makes on the sdkCtrl bridge and hands each one to a shared
 * GlobalJSPresenter, which is created on the first call, along with the page's activity and, for
 * calls that answer, jsCallback. Most calls first get the activity through requireActivity and
 * drop the call when there is none; hideNavContainerBack and closeWebview go on without it.
 * Answers go back through the bridge's web view. findHostView walks up from that web view to the
 * IView holding it: closeWebview closes that view, and recharge reads its order from it.
 */
package com.lanrato.riversdk.global.webview.model;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewParent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.webview.presenter.GlobalJSPresenter;
import com.lanrato.riversdk.global.webview.presenter.JSCallback;
import com.lanrato.riversdk.global.webview.view.GlobalWebContentView;

import org.json.JSONObject;

/**
 * The global SDK's page bridge (window.sdkCtrl). Each public method is one call a page can make
 * through callAndroidMethod(name, params); params is the JSON the page sent, and a "callback"
 * in it names the page function that gets the answer (as a JSON string).
 */
public class GlobalJSMethod extends SDKJSMethod {
    public static final String TAG = "GlobalJSMethod";

    private GlobalJSPresenter presenter;

    /**
     * Every call that answers the page shares this callback. The answer goes in as one quoted
     * JavaScript string, so the page function gets the JSON as text: {"result":"1"} is passed as
     * "{\"result\":\"1\"}". With no web view or no callback name, the answer is only logged.
     */
    private final JSCallback jsCallback = new JSCallback() {
        @Override
        public void onFinished(String callbackName, String params) {
            if (webView == null || TextUtils.isEmpty(callbackName)) {
                LogHelper.w(TAG, "no page callback for " + params);
                return;
            }
            webView.invokeJSMethod(callbackName, JSONObject.quote(params));
        }
    };

    public void initPageInfo(String params) {
        Activity activity = requireActivity();
        if (activity != null) {
            presenter().initPageInfo(activity, params, jsCallback);
        }
    }

    public void initPopupInfo(String params) {
        Activity activity = requireActivity();
        if (activity != null) {
            presenter().initPopupInfo(activity, params, jsCallback);
        }
    }

    public void share(String params) {
        Activity activity = requireActivity();
        if (activity != null) {
            presenter().share(activity, params, jsCallback);
        }
    }

    public void switchAccount(String params) {
        Activity activity = requireActivity();
        if (activity != null) {
            presenter().switchAccount(activity, params, jsCallback);
        }
    }

    public void bindAccount(String params) {
        Activity activity = requireActivity();
        if (activity != null) {
            presenter().bindAccount(activity, params, jsCallback);
        }
    }

    public void unbindAccount(String params) {
        Activity activity = requireActivity();
        if (activity != null) {
            presenter().unbindAccount(activity, params, jsCallback);
        }
    }

    public void logout(String params) {
        Activity activity = requireActivity();
        if (activity != null) {
            // Unlike the calls above, logout gives the presenter no callback, so the page gets no
            // answer.
            presenter().logout(activity);
        }
    }

    /**
     * params: url, appendParams and loginDir (1 adds them); opens in the device browser.
     */
    public void openBrowser(String params) {
        Activity activity = requireActivity();
        if (activity != null) {
            presenter().openLink(activity, params, true);
        }
    }

    /**
     * Same params as openBrowser; opens in a new SDK web page.
     */
    public void openWebview(String params) {
        Activity activity = requireActivity();
        if (activity != null) {
            presenter().openLink(activity, params, false);
        }
    }

    /**
     * params: way ("googlePay" for the store, anything else the third-party page), for the order
     * the page was opened with.
     */
    public void recharge(String params) {
        Activity activity = requireActivity();
        if (activity != null) {
            // The order comes from the host view's purchase_info extra, not from params; with no
            // GlobalWebContentView host, or no order, the call is dropped.
            GlobalWebContentView view = findContentView();
            PurchaseInfo purchaseInfo = view == null ? null : view.getPurchaseInfo();
            if (purchaseInfo == null) {
                LogHelper.w(TAG, "recharge without an order");
                return;
            }
            presenter().openRecharge(activity, params, purchaseInfo);
        }
    }

    public void copyText(String params) {
        Activity activity = requireActivity();
        if (activity != null) {
            presenter().copyText(activity, params);
        }
    }

    public void hideWindowWithinDays(String params) {
        Activity activity = requireActivity();
        if (activity != null) {
            presenter().hideWindowWithinDays(activity, params);
        }
    }

    public void hideNavContainerBack(String params) {
        // It needs no activity, so it runs even when getActivity returns null.
        presenter().hideNavContainerBack(params, jsCallback);
    }

    /**
     * Closes the page's screen. params may hold "resultCode", set as the activity result first.
     */
    public void closeWebview(String params) {
        IView host = findHostView();
        Activity activity = getActivity();
        int resultCode = 0;
        try {
            // A missing "resultCode" or empty params give 0; text that is not JSON is logged and
            // also gives 0. For {"resultCode":-1} the code is -1.
            resultCode = TextUtils.isEmpty(params) ? 0 : new JSONObject(params).optInt("resultCode");
        } catch (Exception e) {
            LogHelper.w(TAG, "closeWebview params not JSON: " + params);
        }
        // The result is set only when the page is not shown in a dialog; in a dialog the
        // activity's result is left alone and only the close happens.
        if (resultCode != 0 && activity != null && host != null && !host.isShownInDialog()) {
            activity.setResult(resultCode);
        }
        if (host != null) {
            host.close();
        } else {
            LogHelper.w(TAG, "closeWebview: the page is not in an SDK screen");
        }
    }

    /**
     * Made on first use: building it looks up the purchase business.
     */
    private GlobalJSPresenter presenter() {
        if (presenter == null) {
            presenter = new GlobalJSPresenter();
        }
        return presenter;
    }

    private Activity requireActivity() {
        Activity activity = getActivity();
        if (activity == null) {
            LogHelper.w(TAG, "no activity for the page call");
        }
        return activity;
    }

    private IView findHostView() {
        if (webView == null) {
            return null;
        }
        ViewParent parent = webView.getParent();
        // Takes the nearest IView ancestor; in GlobalWebContentView the web view is a direct
        // child, so that view itself is found. The result is null when the web view is detached.
        while (parent != null) {
            if (parent instanceof IView) {
                return (IView) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    private GlobalWebContentView findContentView() {
        IView host = findHostView();
        // Only GlobalWebContentView carries the launch extras that hold the order.
        return host instanceof GlobalWebContentView ? (GlobalWebContentView) host : null;
    }
}

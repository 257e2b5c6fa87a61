package com.lanrato.riversdk.global.webview;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil.WebType;
import com.lanrato.riversdk.global.GlobalConstants;
import com.lanrato.riversdk.global.ServerUrls;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Opens the SDK's web pages: by address or by page type, in the SDK's activity (which shows a
 * GlobalWebContentView loading the "url" extra), in the device browser, or as a content view
 * the caller puts in a dialog.
 */
public class WebViewLauncher {
    public static final String TAG = "WebViewLauncher";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_WEB_TYPE = "web_type";
    public static final String EXTRA_PURCHASE_INFO = "purchase_info";

    /**
     * Opens the address in the SDK's web page activity.
     */
    public static void launch(Activity activity, String url) {
        launch(activity, url, null);
    }

    /**
     * Opens the address in the SDK's web page activity, passing the extras to the page view.
     */
    public static void launch(Activity activity, String url, Bundle extras) {
        // Copies the caller's bundle, so the view-class and url keys added below never change it.
        Bundle data = extras == null ? new Bundle() : new Bundle(extras);
        // The SDK activity builds the view named here; without it the url extra would not be read
        // by GlobalWebContentView.
        data.putString(SDKLoginActivity.IVIEW_CLASS_PATH, GlobalConstants.GLOBAL_WEB_CONTENT_VIEW_CLASS_NAME);
        data.putString(EXTRA_URL, url);
        WebViewUtil.openWebView(activity, data);
    }

    /**
     * Same as {@link #launch(Activity, String)}.
     */
    public static void open(Activity activity, String url) {
        launch(activity, url, null);
    }

    /**
     * Same as {@link #launch(Activity, String)}.
     */
    public static void openUrl(Activity activity, String url) {
        launch(activity, url, null);
    }

    /**
     * Same as {@link #openWebView(Activity, WebType, Bundle)}.
     */
    public static void open(Activity activity, WebType type, Bundle bundle) {
        openWebView(activity, type, bundle);
    }

    /**
     * Opens the page of the type in the SDK's web page activity.
     */
    public static void openWebView(Activity activity, WebType type, Bundle bundle) {
        WebViewUtil.openWebView(activity, buildWebViewData(activity, type, bundle));
    }

    /**
     * Opens the page of the type for a result; the page sets the result code when it closes.
     */
    public static void launch(Activity activity, WebType type, Bundle bundle, int requestCode) {
        WebViewUtil.openWebView(activity, buildWebViewData(activity, type, bundle), requestCode);
    }

    /**
     * Opens the page of the type in the device browser.
     */
    public static void openBrowser(Activity activity, WebType type, Bundle bundle) {
        WebViewUtil.openUrl(activity, getUrl(activity, type, bundle));
    }

    /**
     * Same as {@link #openBrowser(Activity, WebType, Bundle)}.
     */
    public static void openInBrowser(Activity activity, WebType type, Bundle bundle) {
        openBrowser(activity, type, bundle);
    }

    /**
     * Opens the third-party payment page for the order.
     */
    public static void showThirdPayment(Activity activity, PurchaseInfo purchaseInfo) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(EXTRA_PURCHASE_INFO, purchaseInfo);
        openWebView(activity, WebType.RECHARGE, bundle);
    }

    /**
     * The extras that make the SDK activity show the page of the type: the view class, the url,
     * the type, and whatever the bundle carried.
     */
    public static Bundle buildWebViewData(Context context, WebType type, Bundle bundle) {
        // A copy, so the caller's bundle keeps none of the keys put below.
        Bundle data = bundle == null ? new Bundle() : new Bundle(bundle);
        data.putString(SDKLoginActivity.IVIEW_CLASS_PATH, GlobalConstants.GLOBAL_WEB_CONTENT_VIEW_CLASS_NAME);
        // The url is built from the caller's bundle; the copy holds the same entries, so the
        // result is the same.
        data.putString(EXTRA_URL, getUrl(context, type, bundle));
        // Stored as the enum name, so a reader turns it back with WebType.valueOf.
        data.putString(EXTRA_WEB_TYPE, type.name());
        return data;
    }

    /**
     * The address of the page of the type, with the player's parameters. Function pages
     * (notification, float menu) take the bundle's "url"; the payment page takes the order from
     * the bundle's "purchase_info".
     */
    public static String getUrl(Context context, WebType type, Bundle bundle) {
        String url;
        switch (type) {
            case ACCOUNT:
                url = WebUrlUtils.getWebUrl(ServerUrls.PASSPORT_HOME_PATH);
                break;
            case FAQ:
                url = WebUrlUtils.getWebUrl(ServerUrls.MY_LIST_PAGE_PATH);
                break;
            case WRITE_USER_INFO:
                url = WebUrlUtils.getWebUrl(ServerUrls.REGIST_PROFILE_PATH);
                break;
            case RECHARGE:
                // The order's fields go on the store page address in the order purchaseParams puts
                // them.
                url = WebUrlUtils.addParams(WebUrlUtils.getWebUrl(ServerUrls.STORE_SELECT_PATH), purchaseParams(bundle));
                break;
            default:
                // Any type not listed takes the address from the bundle's "url"; with no bundle
                // the lookup gets null.
                url = WebUrlUtils.getWebUrl(bundle == null ? null : bundle.getString(EXTRA_URL));
                break;
        }
        // Every type, including RECHARGE, passes through buildUrl, which adds the player's
        // parameters.
        url = WebUrlUtils.buildUrl(url);
        LogHelper.d(TAG, "getUrl type=" + type + " url=" + url);
        return url;
    }

    private static Map<String, String> purchaseParams(Bundle bundle) {
        // Keeps insertion order, so the parameters always appear as productId, cpOrderId,
        // serverId, roleId, roleName, roleLevel, remark.
        Map<String, String> params = new LinkedHashMap<>();
        // Covers a null bundle, a missing key and a value of another class alike. Each gives an
        // empty map, so the store page opens with no order parameters.
        Object value = bundle == null ? null : bundle.getSerializable(EXTRA_PURCHASE_INFO);
        if (value instanceof PurchaseInfo) {
            PurchaseInfo info = (PurchaseInfo) value;
            params.put("productId", info.getProductId());
            params.put("cpOrderId", info.getCpOrderId());
            params.put("serverId", info.getServerId());
            params.put("roleId", info.getRoleId());
            params.put("roleName", info.getRoleName());
            params.put("roleLevel", info.getRoleLevel());
            params.put("remark", info.getRemark());
        }
        return params;
    }

    /**
     * Builds the content view of the class for the url without putting it on screen, the way the
     * SDK activity builds it ((Activity, Bundle) with the extras under EXTRA_DATA), and returns
     * its web view, which is already loading; the caller shows the view (the web view's top
     * parent). Null when the view cannot be built.
     */
    public static SDKWebView openWebView(Activity activity, String url, String viewClassName, Bundle extras) {
        Bundle data = extras == null ? new Bundle() : new Bundle(extras);
        data.putString(EXTRA_URL, url);
        Bundle viewBundle = new Bundle();
        viewBundle.putBundle(SDKLoginActivity.EXTRA_DATA, data);
        try {
            // The class must be an IView with a public (Activity, Bundle) constructor. A missing
            // class, a wrong type or a throwing constructor all end in the catch and give null.
            IView view = (IView) Class.forName(viewClassName)
                    .getConstructor(Activity.class, Bundle.class)
                    .newInstance(activity, viewBundle);
            // Also null when the built view holds no SDKWebView, so the caller cannot tell that
            // from a failed build.
            return findWebView(view);
        } catch (Exception e) {
            LogHelper.e(TAG, "cannot build " + viewClassName + ": " + e);
            return null;
        }
    }

    /**
     * Depth-first: the first SDKWebView in child order wins, and a view that is itself one is
     * returned before its children are looked at.
     */
    private static SDKWebView findWebView(View view) {
        if (view instanceof SDKWebView) {
            return (SDKWebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SDKWebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

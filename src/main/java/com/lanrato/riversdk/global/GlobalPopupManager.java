/*
 * Singleton popup manager with two ways to show a popup link. One opens an SDKWebView through
 * WebViewLauncher in the given activity and hands it to the inherited showPopupView. The other
 * builds a web view from WebViewFactory, attaches a JS bridge and loads the link without calling
 * showPopupView. Both first add parameters to the config link and format it.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.core.popup.BasePopupManager;
import com.lanrato.riversdk.core.popup.PopupConfig;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewFactory;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;
import com.lanrato.riversdk.global.webview.WebUrlUtils;
import com.lanrato.riversdk.global.webview.WebViewLauncher;

public class GlobalPopupManager extends BasePopupManager {

    public static GlobalPopupManager getInstance() {
        return SingletonHolder.instance;
    }

    private GlobalPopupManager() {

    }


    @Override
    public void showPopup(Activity activity, PopupConfig config) {
        // appendParams runs before formatUrl, so formatting applies to the link that already has
        // its parameters.
        String link = WebUrlUtils.formatUrl(WebUrlUtils.appendParams(config.getPopupLink()));
        SDKWebView popupWebView = WebViewLauncher.openWebView(activity, link, "com.lanrato.riversdk.global.webview.view.GlobalWebContentView", null);

        showPopupView(activity, popupWebView, link);

    }


    @Override
    public void showPopupInWebView(Context context, PopupConfig config) {
        String link = WebUrlUtils.formatUrl(WebUrlUtils.appendParams(config.getPopupLink()));
        //创建 webview 加载 链接 添加js接口
        SDKWebView popupWbView = WebViewFactory.getInstance().createWebView(context, "TAG_POPUP_WBVIEW");
        SDKJSMethod sdkJSMethod = new GlobalJSMethod();
        sdkJSMethod.setWebView(popupWbView);
        // The JS method object is bound to this web view before page script can see it as
        // "sdkCtrl", and the link loads only after both steps.
        popupWbView.addJavascriptInterface(sdkJSMethod, "sdkCtrl");
        popupWbView.loadUrl(link);

    }


    private static class SingletonHolder {
        public final static GlobalPopupManager instance = new GlobalPopupManager();
    }
}

package com.lanrato.riversdk.core.webveiew;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the SDK's web views. A view created under a tag is kept (it may run without being on
 * screen) until another one is created under the same tag, which replaces and destroys it.
 */
public class WebViewFactory {
    public static final String TAG = "WebViewFactory";

    private static volatile WebViewFactory instance;

    private final Map<String, SDKWebView> taggedViews = new HashMap<>();

    private WebViewFactory() {
    }

    public static WebViewFactory getInstance() {
        if (instance == null) {
            synchronized (WebViewFactory.class) {
                if (instance == null) {
                    instance = new WebViewFactory();
                }
            }
        }
        return instance;
    }

    /**
     * Untagged views are not kept; the caller owns and destroys them.
     */
    public SDKWebView createWebView(Context context) {
        return new SDKWebView(context);
    }

    /**
     * Synchronized so two creations under one tag cannot both keep a view. A null tag is a valid
     * single slot in the HashMap.
     */
    public synchronized SDKWebView createWebView(Context context, String tag) {
        SDKWebView webView = new SDKWebView(context);
        SDKWebView old = taggedViews.put(tag, webView);
        if (old != null) {
            LogHelper.d(TAG, "replacing web view " + tag);
            // The replaced view is destroyed, so anyone still holding it must not use it again.
            old.destroy();
        }
        return webView;
    }
}

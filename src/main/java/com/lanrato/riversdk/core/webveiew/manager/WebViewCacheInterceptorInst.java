/*
 * Lazily created singleton that holds the interceptor passed to init and forwards the web views'
 * and cache manager's calls to it. Until init runs, requests get no local response, closeIntercept
 * does nothing and a resource-list request fails at once through the callback.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

/**
 * Holds the interceptor the SDK set up at init, for the web views and the cache manager. Without
 * one nothing is intercepted.
 */
public class WebViewCacheInterceptorInst {
    public static final String TAG = "WebViewCacheInterceptorInst";

    private static volatile WebViewCacheInterceptorInst instance;

    /**
     * Volatile because requests are intercepted on a WebView background thread, while init is
     * called from other threads.
     */
    private volatile WebViewCacheInterceptor interceptor;

    private WebViewCacheInterceptorInst() {
    }

    public static WebViewCacheInterceptorInst getInstance() {
        // Double-checked locking on a volatile field: only the first calls take the lock, and all
        // callers share one instance.
        if (instance == null) {
            synchronized (WebViewCacheInterceptorInst.class) {
                if (instance == null) {
                    instance = new WebViewCacheInterceptorInst();
                }
            }
        }
        return instance;
    }

    public void init(WebViewCacheInterceptor interceptor) {
        // Calling init again replaces the held interceptor without closing the old one.
        this.interceptor = interceptor;
    }

    public WebViewCacheInterceptor getInterceptor() {
        return interceptor;
    }

    public void getStaticResourceList(ResultCallback<CacheEntryData> callback) {
        if (interceptor == null) {
            LogHelper.w(TAG, "no interceptor set");
            // The callback must not be null here. The failure is reported with code 0.
            callback.onError(0, "no web view cache interceptor");
            return;
        }
        interceptor.getStaticResourceList(callback);
    }

    public void closeIntercept() {
        if (interceptor != null) {
            interceptor.closeIntercept();
        }
    }

    public WebResourceResponse interceptRequest(String url) {
        // Null means the WebView loads the URL from the network.
        return interceptor == null ? null : interceptor.interceptRequest(url);
    }
}

/*
 * A WebView that turns on scripting, DOM storage and wide-viewport layout and installs its own
 * clients when it is built. The view client first asks the shared cache interceptor for every
 * request and falls back to the network when the interceptor has no local copy. Links with http,
 * https or file schemes load in place, and any other scheme becomes an Intent started outside the
 * view. An optional ProgressBar follows loading: it is shown when a page starts, filled by the
 * chrome client's progress and hidden when the page finishes.
 */
package com.lanrato.riversdk.core.webveiew;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptorInst;

/**
 * The SDK's web view: JavaScript and DOM storage on, requests served from the web cache when it
 * has them, http(s) links loaded in place and other schemes (market:, mailto:, intent: ...)
 * handed to the system. It can show load progress on a ProgressBar and call page functions.
 */
public class SDKWebView extends WebView {
    public static final String TAG = "SDKWebView";

    /**
     * Optional; while it is null, the progress and page callbacks skip their bar updates.
     */
    private ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    public SDKWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        // Compatibility mode lets an https page load some plain-http content instead of blocking
        // all of it.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        setWebViewClient(new SDKWebViewClient());
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The chrome client can be told about progress before a bar is attached, so the
                // null check is needed.
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                }
            }
        });
    }

    /**
     * The bar that shows while a page loads.
     */
    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (progressBar != null) {
            // A max of 100 matches the 0–100 range that onProgressChanged reports.
            progressBar.setMax(100);
        }
    }

    /**
     * Calls the page function with the argument list as written, e.g. "\"a\",\"b\"", on the main
     * thread.
     */
    public void invokeJSMethod(final String method, final String params) {
        // For example, method "onLogin" with params "\"ok\"" gives onLogin("ok"), and null params
        // give onLogin().
        final String script = method + "(" + (params == null ? "" : params) + ")";
        LogHelper.d(TAG, "invokeJSMethod " + script);
        // evaluateJavascript has to run on the UI thread, so posting to the main thread lets this
        // be called from any thread.
        ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(script, null);
            }
        });
    }

    private class SDKWebViewClient extends WebViewClient {

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(request.getUrl().toString());
            // A null answer (interception off, no interceptor, or no local copy) leaves the
            // request to the default network load.
            return response != null ? response : super.shouldInterceptRequest(view, request);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String scheme = uri.getScheme();
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme) || "file".equalsIgnoreCase(scheme)) {
                // Returning false lets the WebView load these schemes itself.
                return false;
            }
            try {
                // intent: URIs are parsed into the Intent they describe. Any other scheme, such as
                // market: or mailto:, is wrapped in an ACTION_VIEW Intent.
                Intent intent = "intent".equalsIgnoreCase(scheme)
                        ? Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                        : new Intent(Intent.ACTION_VIEW, uri);
                if ("intent".equalsIgnoreCase(scheme)) {
                    // The browsable category and the cleared component and selector limit a page's
                    // intent: URI to activities that accept browsable links, not a component the
                    // URI names.
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                }
                // NEW_TASK is needed because the view's context need not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            } catch (ActivityNotFoundException | java.net.URISyntaxException e) {
                // A missing app or a malformed intent: URI is only logged; the page stays as it
                // is.
                LogHelper.w(TAG, "cannot open " + uri + ": " + e);
            }
            // True in every non-web case, even after a failure, so the WebView never tries to load
            // such a scheme itself.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            LogHelper.d(TAG, "onPageFinished url=" + url);
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }
}

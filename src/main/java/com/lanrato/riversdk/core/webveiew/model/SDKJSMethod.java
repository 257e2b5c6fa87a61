package com.lanrato.riversdk.core.webveiew.model;

import android.app.Activity;
import android.content.Context;
import android.webkit.JavascriptInterface;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import java.lang.reflect.Method;

/**
 * The object a page reaches as window.sdkCtrl. The page calls
 * sdkCtrl.callAndroidMethod(name, params); the call runs, on the main thread, the public method
 * of that name taking one String that a subclass declares. The SDK answers the page by calling
 * its functions through the web view.
 */
public class SDKJSMethod {
    public static final String TAG = "SDKJSMethod";

    protected SDKWebView webView;

    public void setWebView(SDKWebView webView) {
        this.webView = webView;
    }

    public SDKWebView getWebView() {
        return webView;
    }

    /**
     * The activity the web view is in, or the current one when the view has no activity.
     */
    public Activity getActivity() {
        // A view that is null, or whose context is not an activity, falls back to the current
        // activity.
        Context context = webView == null ? null : webView.getContext();
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return RiverSDKApplicationProxy.getCurrentActivity();
    }

    /**
     * Runs on the web view's JavaScript thread. Only the method lookup happens here; the call
     * itself is posted to the main thread. A null params becomes "", and an exception from the
     * method is logged and never reaches the page.
     */
    @JavascriptInterface
    public void callAndroidMethod(final String methodName, final String params) {
        LogHelper.d(TAG, "callAndroidMethod method=" + methodName + " params=" + params);
        final Method method = findMethod(methodName);
        if (method == null) {
            LogHelper.w(TAG, "no js method " + methodName + " in " + getClass().getName());
            return;
        }
        ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                try {
                    method.invoke(SDKJSMethod.this, params == null ? "" : params);
                } catch (Exception e) {
                    LogHelper.e(TAG, "js method " + methodName + " failed: " + e);
                }
            }
        });
    }

    /**
     * Searches from the runtime class up to SDKJSMethod, leaving SDKJSMethod out, so the page can
     * never reach setWebView or callAndroidMethod itself. Only public methods taking exactly one
     * String count, and the nearest subclass wins. setAccessible lets a method of a non-public
     * subclass be invoked.
     */
    private Method findMethod(String methodName) {
        if (methodName == null) {
            return null;
        }
        for (Class<?> c = getClass(); c != null && c != SDKJSMethod.class; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, String.class);
                if (java.lang.reflect.Modifier.isPublic(method.getModifiers())) {
                    method.setAccessible(true);
                    return method;
                }
            } catch (NoSuchMethodException ignored) {
                // look in the superclass
            }
        }
        return null;
    }
}

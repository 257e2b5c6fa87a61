/*
 * Wraps one platform's sign-in component behind a chained builder: setPlatform and setListener, or
 * their aliases, fill the two fields, then start begins a flow. findHandler lets a flow start only
 * when a platform is set and the registry's auth checker accepts it. It then takes the platform's
 * AuthHandler from the auth handler map. The platform's config is read from the auth config map on
 * each call. onActivityResult and release go to cachedHandler directly, skipping the checker.
 */
package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;

import java.util.Map;

import app.platform.component.ComponentRegistry;

/**
 * One authorization flow on one platform: finds the platform's AuthHandler through the router,
 * starts the flow with the platform's settings and passes activity results and release on to it.
 * Authorization types: 0 login, 1 logout, 2 user info.
 */
public class AuthAction extends ComponentRegistry {
    public static final String TAG = "AuthAction";

    /**
     * Must be set before any start call; while it is null, every handler lookup returns null.
     */
    private PlatformInfo.Platform platform;
    /**
     * May stay null. start then reports nothing when no handler is found, and the handler receives
     * null as its listener.
     */
    private AuthCallback<Bundle> callback;

    public AuthAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    /**
     * Same as {@link #setPlatform(PlatformInfo.Platform)}.
     */
    public AuthAction create(PlatformInfo.Platform platform) {
        return setPlatform(platform);
    }

    public AuthAction setListener(AuthCallback<Bundle> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Same as {@link #setListener(AuthCallback)}.
     */
    public AuthAction setCallback(AuthCallback<Bundle> callback) {
        return setListener(callback);
    }

    /**
     * Initializes the platform's SDK without starting a flow.
     */
    public void start(Context context) {
        AuthHandler handler = findHandler();
        if (handler == null) {
            return;
        }
        // Passes the application context and a null listener, so init neither holds the activity
        // nor reports a result. When there is no handler, the call returns without any report.
        handler.init2(context.getApplicationContext(), config(), null);
    }

    public void start(Activity activity, int authType) {
        start(activity, authType, new Bundle());
    }

    /**
     * Same as {@link #start(Activity, int)}.
     */
    public void authorize(Activity activity, int authType) {
        start(activity, authType, new Bundle());
    }

    public void start(Activity activity, int authType, Bundle extra) {
        LogHelper.i(TAG, "start platform=" + platform + " authType=" + authType);
        AuthHandler handler = findHandler();
        if (handler == null) {
            if (callback != null) {
                // Code 0, with the platform in the text; the text reads "null" when no platform
                // was set.
                callback.onFailure(0, "params is empty or the " + platform + " jar is not found!");
            }
            return;
        }
        // A null extra becomes an empty Bundle, so the handler always receives a bundle.
        handler.authorizeWithExtra(activity, config(), authType, extra == null ? new Bundle() : extra, callback);
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        AuthHandler handler = cachedHandler();
        if (handler != null) {
            handler.handleActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public void release(Context context) {
        AuthHandler handler = cachedHandler();
        if (handler != null) {
            handler.dispose(context.getApplicationContext());
        }
    }

    /**
     * Same as {@link #release(Context)}.
     */
    public void onDestroy(Context context) {
        release(context);
    }

    private PlatformInfo.PlatformConfig config() {
        return configMap(ComponentType.AUTH).get(platform);
    }

    /**
     * The platform's handler when the platform is configured and its component is present.
     */
    private AuthHandler findHandler() {
        if (platform == null || !getChecker(ComponentType.AUTH).checked(platform)) {
            LogHelper.w(TAG, "auth of " + platform + " is not available");
            return null;
        }
        return cachedHandler();
    }

    private AuthHandler cachedHandler() {
        if (platform == null) {
            return null;
        }
        Map<PlatformInfo.Platform, ComponentHandler> handlers = handlerMap(ComponentType.AUTH);
        ComponentHandler handler = handlers.get(platform);
        // Returns null both when the map has no entry for the platform and when the entry is
        // another kind of ComponentHandler.
        return handler instanceof AuthHandler ? (AuthHandler) handler : null;
    }
}

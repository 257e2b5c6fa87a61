package com.lanrato.riversdk.core.auth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.component.handler.ComponentHandler;

/**
 * Base of a platform's sign-in component, found through the router under the platform's auth
 * route. Authorization types: 0 login, 1 logout, 2 user info.
 */
public abstract class AuthHandler implements ComponentHandler {

    /**
     * Prepares the platform SDK with the platform's settings; listener may be null.
     */
    public abstract void init2(Context applicationContext, PlatformInfo.PlatformConfig config, AuthCallback<Integer> listener);

    /**
     * type is 0 login, 1 logout or 2 user info. AuthAction starts flows through authorizeWithExtra
     * instead, always with a non-null extra; listener is null when no callback was set.
     */
    public abstract void authorize(Activity activity, PlatformInfo.PlatformConfig config, int type, AuthCallback<Bundle> listener);

    /**
     * Same as authorize, with extra settings for the platform flow.
     */
    public abstract void authorizeWithExtra(Activity activity, PlatformInfo.PlatformConfig config, int type, Bundle extra, AuthCallback<Bundle> listener);

    /**
     * Results of the activities the flow started.
     */
    public abstract void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    /**
     * Drops what the handler holds for pending flows.
     */
    public abstract void dispose(Context applicationContext);
}

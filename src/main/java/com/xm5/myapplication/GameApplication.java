package com.xm5.myapplication;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.lanrato.riversdk.core.RiverSDKApplicationProxy;

/**
 * The game's Application: hands each application event to the SDK's RiverSDKApplicationProxy.
 */
public class GameApplication extends Application {
    private final RiverSDKApplicationProxy proxy = new RiverSDKApplicationProxy();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(proxy.attachBaseContext(this, base));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        proxy.onCreate(this);
    }

    @Override
    public Resources getResources() {
        return proxy.getResources(this, super.getResources());
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        proxy.onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        proxy.onTerminate(this);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        proxy.onLowMemory(this);
    }
}

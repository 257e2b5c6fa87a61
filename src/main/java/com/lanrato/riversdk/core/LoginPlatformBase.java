/*
 * Lifecycle hooks a login platform implements, so that an activity can pass on its lifecycle
 * callbacks and activity results.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Intent;

/**
 * 登录平台的声明周期回调
 */
public interface LoginPlatformBase {
    void onCreate(Activity activity);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

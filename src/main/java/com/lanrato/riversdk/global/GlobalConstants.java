/*
 * Constants for the global SDK layered on PlatformConstants. They hold the SDK name, the fully
 * qualified names of the global login, purchase, web-content and JS-bridge classes as plain
 * strings, and external-storage paths.
 */
package com.lanrato.riversdk.global;

import android.os.Environment;

import com.lanrato.riversdk.core.constant.PlatformConstants;

public class GlobalConstants extends PlatformConstants {
    public static final String GLOBAL_SDK_NAME = "RiverSDK_GLOBAL";

    /**
     * These strings are not checked by the compiler, so each must be edited whenever the named
     * class is moved or renamed.
     */
    public static final String GLOBAL_LOGIN_VIEW_CLASS_NAME =
            "com.lanrato.riversdk.global.login.view.GlobalLoginContentView";
    public static final String GLOBAL_PURCHASE_VIEW_CLASS_NAME =
            "com.lanrato.riversdk.global.purchase.view.GlobalPurchaseView";
    public static final String GLOBAL_JS_METHOD_CLASS_NAME =
            "com.lanrato.riversdk.global.webview.model.GlobalJSMethod";
    public static final String WV_ACTIVITY_PRESENTER_CLASS_NAME =
            "com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter";
    public static final String GLOBAL_WEB_CONTENT_VIEW_CLASS_NAME =
            "com.lanrato.riversdk.global.webview.view.GlobalWebContentView";

    public static final String ENCODED_KEY = "zixW*#cZ6R6#lGN1!vwY0!dZe#0nlVYSkkNHuraH!j9gg%YKxmM&o5QZPxTCD#e6";

    public static final String SDK_CTRL_NAME = "sdkCtrl";

    /**
     * Evaluated once when the class initializes, and GLOBAL_DATA_DIR is derived from it at the
     * same moment.
     */
    public static final String EXTERNAL_STORAGE_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * For example, a root of /storage/emulated/0 gives /storage/emulated/0/Android/data/global37.
     */
    public static final String GLOBAL_DATA_DIR = EXTERNAL_STORAGE_ROOT + "/Android/data/global37";
}

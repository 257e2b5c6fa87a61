package com.lanrato.riversdk.global.webview.presenter;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance.SDKCallbackType;
import com.lanrato.riversdk.core.callback.SDKCallbackListener;
import com.lanrato.riversdk.core.callback.ShowViewCallback;

/**
 * Presenter of a web page shown in the SDK's activity: tells the game's view callback (WEBVIEW)
 * that the page is shown and, once, that it is closed; the back key goes back a page or closes
 * the activity (goBackOrFinish).
 */
public class WVActivityPresenter extends BasePresenter {
    public static final String TAG = "WVActivityPresenter";

    /**
     * Runs on every call, so a view attached twice reports show twice.
     */
    public void notifyViewShow() {
        ShowViewCallback callback = getViewCallback();
        if (callback != null) {
            callback.onViewShow();
        }
    }

    /**
     * Removes the WEBVIEW callback before calling it, so it hears of the dismiss only once.
     */
    public void notifyViewDismiss() {
        ShowViewCallback callback = getViewCallback();
        if (callback != null) {
            // Removed before the call, so a second dismiss finds no callback, even if
            // onViewDismiss leads back here.
            SDKCallbackInstance.getInstance().removeCallback(SDKCallbackType.WEBVIEW);
            callback.onViewDismiss();
        }
    }

    private ShowViewCallback getViewCallback() {
        SDKCallbackListener listener = SDKCallbackInstance.getInstance().getCallback(SDKCallbackType.WEBVIEW);
        // Covers no registered listener as well as a listener of another type; both give null and
        // nothing is notified.
        if (listener instanceof ShowViewCallback) {
            return (ShowViewCallback) listener;
        }
        LogHelper.d(TAG, "no WEBVIEW view callback: " + listener);
        return null;
    }
}

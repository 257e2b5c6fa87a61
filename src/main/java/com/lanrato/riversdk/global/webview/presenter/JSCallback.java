package com.lanrato.riversdk.global.webview.presenter;

/**
 * Sends an answer back to the page: calls the page function callbackName with the JSON params.
 */
public interface JSCallback {
    /**
     * An empty callbackName drops the answer; params arrives as one string.
     */
    void onFinished(String callbackName, String params);
}

package com.lanrato.riversdk.core.callback;

/**
 * The callback a game passes to the SDK's public calls (init, login, purchase, share ...).
 * onResult gets 1 on success or the failure code, and the result map with "msg".
 */
public interface SDKCallback extends BaseSDKCallback {
}

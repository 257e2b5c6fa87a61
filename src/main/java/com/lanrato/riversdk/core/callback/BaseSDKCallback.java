package com.lanrato.riversdk.core.callback;

/**
 * A result callback (status code plus result map) that can be registered in
 * SDKCallbackInstance.
 */
public interface BaseSDKCallback extends Callback2, SDKCallbackListener {
}

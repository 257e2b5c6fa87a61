package com.lanrato.riversdk.core.callback;

/**
 * Common type of every callback a game can leave with the SDK, result callbacks and view
 * callbacks alike; SDKCallbackInstance keeps them under this type.
 */
public interface SDKCallbackListener {
}

package com.lanrato.riversdk.core.callback;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Registry of the game's callbacks by type. Entry points register the callback the game passed
 * in, and the code that later produces the result (login views, web pages, purchase flow)
 * looks it up here. One callback per type; registering again replaces it.
 */
public class SDKCallbackInstance {
    public static final String TAG = "SDKCallbackInstance";

    /**
     * The kinds of callback kept in the registry.
     */
    public enum SDKCallbackType {
        INIT,
        LOGIN,
        SWITCH,
        ACCOUNT_BINDINFO,
        WEBVIEW,
        PURCHASE
    }

    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile SDKCallbackInstance instance;

    /**
     * ConcurrentHashMap takes no null keys or values. Hence the null checks on type and the
     * removal on a null callback.
     */
    private final Map<SDKCallbackType, SDKCallbackListener> callbacks = new ConcurrentHashMap<>();

    private SDKCallbackInstance() {
    }

    public static SDKCallbackInstance getInstance() {
        if (instance == null) {
            synchronized (SDKCallbackInstance.class) {
                if (instance == null) {
                    instance = new SDKCallbackInstance();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the callback a game passed to an SDK call; a null callback clears the type.
     */
    public void register(SDKCallbackType type, SDKCallbackListener callback) {
        LogHelper.d(TAG, "register type=" + type + " callback=" + callback);
        setCallback(type, callback);
    }

    /**
     * Stores the callback for the type, replacing the one before; null removes it.
     */
    public void setCallback(SDKCallbackType type, SDKCallbackListener callback) {
        if (type == null) {
            return;
        }
        if (callback == null) {
            callbacks.remove(type);
        } else {
            callbacks.put(type, callback);
        }
    }

    /**
     * The callback stored for the type, as the type the caller expects, or null.
     */
    @SuppressWarnings("unchecked")
    public <T> T getCallback(SDKCallbackType type) {
        if (type == null) {
            return null;
        }
        // Unchecked cast. A stored callback of another type fails with ClassCastException where
        // the caller assigns it, not here.
        return (T) callbacks.get(type);
    }

    /**
     * The result callback stored for the type, or null when there is none or it is a view
     * callback.
     */
    public Callback2 get(SDKCallbackType type) {
        SDKCallbackListener callback = type == null ? null : callbacks.get(type);
        // A stored callback that is not a Callback2, such as a ShowViewCallback, gives null here.
        return callback instanceof Callback2 ? (Callback2) callback : null;
    }

    /**
     * The login result callback stored for the type, or null.
     */
    public Callback2 getLoginCallback(SDKCallbackType type) {
        return get(type);
    }

    public boolean hasCallback(SDKCallbackType type) {
        // True for any stored callback, view callbacks included, even when get() would return
        // null.
        return type != null && callbacks.containsKey(type);
    }

    public void removeCallback(SDKCallbackType type) {
        LogHelper.d(TAG, "removeCallback type=" + type);
        setCallback(type, null);
    }
}

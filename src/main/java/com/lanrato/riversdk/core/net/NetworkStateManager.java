/*
 * Keeps one process-wide instance that registers a single ConnectivityManager callback on the
 * first successful init. That callback forwards each onAvailable and onLost to every registered
 * listener, in the order they were added. Listeners may be added before or after init, but none is
 * called until init succeeds. If init finds no service or catches an exception, initialized stays
 * false, so a later call tries again.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the device's network and tells registered listeners when it comes up or goes away.
 * Listeners are called on the system's connectivity thread.
 */
public class NetworkStateManager {

    public static final String TAG = "NetworkStateManager";

    public interface NetworkStateListener {
        void onConnected();

        void onDisconnected();
    }

    private static volatile NetworkStateManager instance;

    private final List<NetworkStateListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Set only after the callback is registered. Because init is synchronized, two racing calls
     * cannot both register.
     */
    private volatile boolean initialized = false;

    private NetworkStateManager() {
    }

    public static NetworkStateManager getInstance() {
        if (instance == null) {
            synchronized (NetworkStateManager.class) {
                if (instance == null) {
                    instance = new NetworkStateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Starts watching; later calls do nothing.
     */
    public synchronized void init(Context context) {
        // A null context returns without marking the manager initialized, so a later call with a
        // real context still works.
        if (initialized || context == null) {
            return;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (manager == null) {
                LogHelper.w(TAG, "init: no ConnectivityManager");
                return;
            }
            ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    LogHelper.d(TAG, "onAvailable network=" + network);
                    // The copy-on-write list is iterated over a snapshot, so a listener added
                    // while events are being delivered does not disturb the loop.
                    for (NetworkStateListener listener : listeners) {
                        listener.onConnected();
                    }
                }

                @Override
                public void onLost(Network network) {
                    LogHelper.d(TAG, "onLost network=" + network);
                    for (NetworkStateListener listener : listeners) {
                        listener.onDisconnected();
                    }
                }
            };
            // From API 24 the callback follows only the default network. Below that it hears about
            // every network with the internet capability, so onLost for one network can arrive
            // while another is still up.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                manager.registerDefaultNetworkCallback(callback);
            } else {
                NetworkRequest request = new NetworkRequest.Builder()
                        .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                        .build();
                manager.registerNetworkCallback(request, callback);
            }
            initialized = true;
        } catch (Exception e) {
            LogHelper.w(TAG, "init error:" + e);
        }
    }

    public void registerListener(NetworkStateListener listener) {
        // A listener already present, compared by equals, is not added again, so it is called once
        // per event.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }
}

/*
 * Hands the application context to RiverJobScheduler and registers one network callback that asks
 * the scheduler to run its ready jobs whenever a network appears or changes. init can be called
 * repeatedly: the scheduler is attached each time, but the callback is registered only while none
 * is held. stop undoes both, after which init sets them up again.
 */
package com.lanrato.riversdk.core.jobservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Starts and stops the job service: gives RiverJobScheduler its context and watches the network,
 * so jobs waiting for a network run when one comes up.
 */
public class JobServiceManager {

    public static final String TAG = "JobServiceManager";

    private static final JobServiceManager INSTANCE = new JobServiceManager();

    private ConnectivityManager connectivityManager;
    private ConnectivityManager.NetworkCallback networkCallback;

    public static JobServiceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        LogHelper.d(TAG, "init");
        Context appContext = context.getApplicationContext();
        RiverJobScheduler.getInstance().attach(appContext);
        if (networkCallback == null) {
            connectivityManager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    RiverJobScheduler.getInstance().runReadyJobs();
                }

                @Override
                public void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
                    RiverJobScheduler.getInstance().runReadyJobs();
                }
            };
            try {
                connectivityManager.registerNetworkCallback(new NetworkRequest.Builder().build(), networkCallback);
            } catch (RuntimeException e) {
                LogHelper.w(TAG, "cannot watch the network: " + e.getMessage());
                // Clearing the field after a failed registration lets a later init try again and
                // keeps stop from unregistering a callback that was never registered.
                networkCallback = null;
            }
        }
        // Also covers later init calls, where no new callback is registered that would trigger a
        // run.
        RiverJobScheduler.getInstance().runReadyJobs();
    }

    /**
     * Stops watching the network and drops the jobs still waiting.
     */
    public synchronized void stop() {
        LogHelper.d(TAG, "stop");
        if (networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (RuntimeException e) {
                LogHelper.w(TAG, "unregister failed: " + e.getMessage());
            }
            // Cleared even if unregistering threw, so the next init registers a fresh callback.
            networkCallback = null;
        }
        RiverJobScheduler.getInstance().detach();
    }
}

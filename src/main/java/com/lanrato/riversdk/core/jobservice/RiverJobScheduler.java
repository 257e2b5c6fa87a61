/*
 * Holds jobs in a shared pending list until an app context is attached and each job's network is
 * connected, then hands them to one worker thread, so started jobs run one at a time in the order
 * they were taken. schedule adds a job and at once calls runReadyJobs; detach drops the context
 * and all waiting jobs. The list and the context are guarded by the scheduler's own lock.
 */
package com.lanrato.riversdk.core.jobservice;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps jobs until the network they need is there, then runs them on a background thread, each
 * once. Jobs wait until JobServiceManager has given the scheduler a context.
 */
public class RiverJobScheduler {

    public static final String TAG = "RiverJobScheduler";

    private static final RiverJobScheduler INSTANCE = new RiverJobScheduler();

    private final List<Pending> pending = new ArrayList<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private Context appContext;

    public static RiverJobScheduler getInstance() {
        return INSTANCE;
    }

    /**
     * @param listener told when the job has finished; may be null
     */
    public void schedule(RiverJobInfo jobInfo, RiverJob.Listener listener) {
        LogHelper.d(TAG, "schedule " + jobInfo.getJob().getName() + " networkType=" + jobInfo.getNetworkType());
        synchronized (this) {
            pending.add(new Pending(jobInfo, listener));
        }
        // Called outside the lock because runReadyJobs takes it itself; with no context attached
        // the job just stays pending.
        runReadyJobs();
    }

    synchronized void attach(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Drops the context and every job not yet started.
     */
    synchronized void detach() {
        appContext = null;
        pending.clear();
    }

    /**
     * Starts every waiting job whose network is available now.
     */
    void runReadyJobs() {
        // Ready jobs are removed under the lock and started after it is released; removing a job
        // before starting it is what makes each job run once.
        List<Pending> ready = new ArrayList<>();
        synchronized (this) {
            if (appContext == null) {
                return;
            }
            Iterator<Pending> it = pending.iterator();
            while (it.hasNext()) {
                Pending item = it.next();
                if (networkAvailable(appContext, item.jobInfo.getNetworkType())) {
                    it.remove();
                    ready.add(item);
                }
            }
        }
        for (final Pending item : ready) {
            final RiverJob job = item.jobInfo.getJob();
            // Set before execute, so getListener() already returns it when run() begins; it logs,
            // then tells the caller's listener if one was given.
            job.setListener(new RiverJob.Listener() {
                @Override
                public void onFinished() {
                    LogHelper.d(TAG, "finished " + job.getName());
                    if (item.listener != null) {
                        item.listener.onFinished();
                    }
                }
            });
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    LogHelper.d(TAG, "run " + job.getName());
                    // Exceptions thrown from run() are logged here and the worker goes on with the
                    // next job; nothing here calls the listener in that case.
                    try {
                        job.run();
                    } catch (Exception e) {
                        LogHelper.e(TAG, "job " + job.getName() + " failed: " + e);
                    }
                }
            });
        }
    }

    private static boolean networkAvailable(Context context, int networkType) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        // Without a connected active network every type fails. Only NETWORK_TYPE_UNMETERED looks
        // further: on metered mobile data it gives false and the job keeps waiting, while
        // NETWORK_TYPE_ANY, or any other value, gives true.
        return networkType != RiverJobInfo.NETWORK_TYPE_UNMETERED || !cm.isActiveNetworkMetered();
    }

    private static class Pending {
        final RiverJobInfo jobInfo;
        final RiverJob.Listener listener;

        Pending(RiverJobInfo jobInfo, RiverJob.Listener listener) {
            this.jobInfo = jobInfo;
            this.listener = listener;
        }
    }
}

/*
 * Runs download task runnables on a fixed pool of POOL_SIZE threads that can be shut down and
 * later recreated on demand.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.DownloadTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    public static final String TAG = "ThreadPoolManager";

    /**
     * 线程池大小
     */
    public static final int POOL_SIZE = 3;

    private boolean needsNewPool = false;

    /**
     * 线程任务调度器
     */
    private ExecutorService executor = null;

    public ThreadPoolManager() {
        executor = Executors.newFixedThreadPool(POOL_SIZE);
    }


     /**
      * Tasks with no runnable are dropped. After a shutdown, the next call builds a fresh
      * three-thread pool before submitting.
      */
     public void execute(DownloadTask downLoadTask) {
         if (downLoadTask == null || downLoadTask.getRunnable() == null) {
             return;
         }
         // After shutdown a new pool is made for the next task.
         if (needsNewPool){
             executor = Executors.newFixedThreadPool(POOL_SIZE);
             needsNewPool = false;
         }
         if (executor != null && !executor.isTerminated() && !executor.isShutdown()) {
             executor.submit(downLoadTask.getRunnable());
         }
    }

    /**
     * shutdownNow interrupts running tasks and discards queued ones; the flag makes execute
     * recreate the pool.
     */
    public void shutdown() {
        needsNewPool = true;
        if (executor != null) {
            executor.shutdownNow();
        }
        executor = null;
    }

}

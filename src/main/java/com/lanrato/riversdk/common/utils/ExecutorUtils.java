package com.lanrato.riversdk.common.utils;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's shared background threads: a growing pool for immediate work, a small scheduler for
 * delays and timeouts, and posting to the main thread.
 */
public class ExecutorUtils implements Executor {
    public static final String TAG = "ExecutorUtils";

    /** Makes named daemon threads, so SDK threads never keep the process alive. */
    public static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "RiverSDK-thread-" + count.getAndIncrement());
            thread.setDaemon(true);
            return thread;
        }
    };

    /**
     * volatile is required by the double-checked locking below, so another thread never sees a
     * partly built instance.
     */
    private static volatile ExecutorUtils instance;

    /**
     * No queue and no thread limit: a task that blocks waiting on other pool tasks (chunk
     * downloads, timed gets) can never starve them.
     */
    private final ThreadPoolExecutor pool = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), THREAD_FACTORY);
    /**
     * Only two threads, used for timers. executeDelayed hands its work to the pool, but schedule()
     * runs callables on these threads, so long work there delays every timeout.
     */
    private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2, THREAD_FACTORY);
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private ExecutorUtils() {
        // Removes a cancelled delayed task from the queue at once instead of keeping it until its
        // delay runs out.
        scheduler.setRemoveOnCancelPolicy(true);
    }

    public static ExecutorUtils getInstance() {
        if (instance == null) {
            synchronized (ExecutorUtils.class) {
                if (instance == null) {
                    instance = new ExecutorUtils();
                }
            }
        }
        return instance;
    }

    /** The shared executor, for code that takes a plain Executor. */
    public static ExecutorUtils getExecutor() {
        return getInstance();
    }

    /**
     * Runs the task on the pool. An exception it throws is logged rather than left to kill the
     * thread (and with it the host app).
     */
    @Override
    public void execute(final Runnable task) {
        // The wrapper catches Throwable so an exception is only logged. submit() does not need it
        // because the Future keeps the exception.
        pool.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    LogHelper.e(TAG, "background task failed: " + t);
                    LogHelper.exception(TAG, t);
                }
            }
        });
    }

    /** Runs the task on the pool; its exception is kept in the returned Future. */
    public Future<?> submit(Runnable task) {
        return pool.submit(task);
    }

    /**
     * Runs the task on the pool.
     *
     * @param name label for the logs, may be null
     */
    public <T> Future<T> submit(Callable<T> task, String name) {
        return submit(task, 0L, name);
    }

    /**
     * Runs the task on the pool and cancels it (interrupting it) once timeoutMs has passed, so a
     * plain get() on the result throws CancellationException then. 0 or less means no limit.
     *
     * @param name label for the logs, may be null
     */
    public <T> Future<T> submit(Callable<T> task, final long timeoutMs, final String name) {
        // The timer is scheduled after the task starts and stays queued even if the task finishes
        // early; when it fires it then finds the task done.
        final Future<T> future = pool.submit(task);
        if (timeoutMs > 0) {
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    // Skips the warning for a task that has already finished. cancel(true) only
                    // interrupts the thread, so a task that ignores interrupts keeps running while
                    // its Future reports cancelled.
                    if (!future.isDone()) {
                        LogHelper.w(TAG, "task " + name + " timed out after " + timeoutMs + " ms, cancelled");
                        future.cancel(true);
                    }
                }
            }, timeoutMs, TimeUnit.MILLISECONDS);
        }
        return future;
    }

    /** Runs the task on the pool after delayMs. */
    public void executeDelayed(final Runnable task, long delayMs) {
        // The wait happens on the scheduler, but the task runs through execute(), so its exception
        // is logged and the two scheduler threads stay free.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                execute(task);
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** Runs the task on a scheduler thread after delayMs. */
    public <T> ScheduledFuture<T> schedule(Callable<T> task, long delayMs) {
        // Runs on a scheduler thread, not the pool; an exception is kept in the returned future.
        return scheduler.schedule(task, delayMs, TimeUnit.MILLISECONDS);
    }

    public boolean isMainThread() {
        // myLooper() is null on a plain thread, so every pool thread counts as off the main
        // thread.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Runs the task now when called on the main thread, otherwise posts it there. */
    public void runOnMainThread(Runnable task) {
        // On the main thread the task runs before this method returns; from other threads it runs
        // later. Callers must not rely on either order.
        if (isMainThread()) {
            task.run();
        } else {
            mainHandler.post(task);
        }
    }

    /**
     * Same as runOnMainThread.
     */
    public void runOnUiThread(Runnable task) {
        runOnMainThread(task);
    }

    /**
     * Same as runOnMainThread.
     */
    public void executeOnMainThread(Runnable task) {
        runOnMainThread(task);
    }

    /** Runs the task on the pool, whatever thread calls. */
    public void runOnWorkThread(Runnable task) {
        execute(task);
    }
}

package com.lanrato.riversdk.common.utils;

import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * Older entry to the shared pool; work goes to {@link ExecutorUtils}.
 */
public class ThreadPoolUtil {
    private static final ThreadPoolUtil INSTANCE = new ThreadPoolUtil();

    private ThreadPoolUtil() {
    }

    public static ThreadPoolUtil getInstance() {
        return INSTANCE;
    }

    /**
     * @param name label for the logs, may be null
     */
    public <T> Future<T> submit(Callable<T> task, String name) {
        // The task and name go straight to ExecutorUtils, so the returned future is the one it
        // gives back.
        return ExecutorUtils.getInstance().submit(task, name);
    }
}

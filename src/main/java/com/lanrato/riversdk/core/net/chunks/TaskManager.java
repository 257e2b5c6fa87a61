package com.lanrato.riversdk.core.net.chunks;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs chunked transfers one after another on a background thread, each through its own handler,
 * so two transfers never work on the same file at once.
 */
public class TaskManager {

    public static final String TAG = "TaskManager";

    private static volatile TaskManager instance;

    /**
     * One worker thread, so a queued task starts only after the previous handler's execute
     * returns.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(ExecutorUtils.THREAD_FACTORY);

    private TaskManager() {
    }

    /**
     * Double-checked locking. The instance field must stay volatile so another thread never sees a
     * half-built manager.
     */
    public static TaskManager getInstance() {
        if (instance == null) {
            synchronized (TaskManager.class) {
                if (instance == null) {
                    instance = new TaskManager();
                }
            }
        }
        return instance;
    }

    /**
     * Queues the task; tasks without a handler are dropped.
     */
    public void addTask(final DownloadTask task) {
        if (task == null || task.getHandler() == null) {
            LogHelper.w(TAG, "addTask: no task or no handler, task=" + task);
            return;
        }
        LogHelper.i(TAG, "addTask name=" + task.getTaskName() + " type=" + task.getType() + " url=" + task.getUrl());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.getHandler().execute(task);
            }
        });
    }
}

package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.task.TaskChain;

/**
 * Entry to the task scheduler: new chains for start-up work, and one shared queue for single
 * tasks such as the router's init.
 */
public class TaskExecutor {

    /**
     * Created eagerly when the class loads.
     */
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    /**
     * This single queue is shared by every caller, while newChain returns a fresh, unshared chain
     * on each call.
     */
    private final TaskChain queue = new TaskChain();

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public TaskChain newChain() {
        return new TaskChain();
    }

    public TaskChain getQueue() {
        return queue;
    }
}

package com.lanrato.riversdk.core;

import android.os.Process;

import com.lanrato.riversdk.core.task.TaskNode;

/**
 * A start-up task node that may set the priority (android.os.Process scale) of the worker thread
 * it runs on; the thread's own priority is restored afterwards.
 */
public abstract class RouterInitTask extends TaskNode {

    private boolean threadPrioritySet;
    private int threadPriority;

    public RouterInitTask(String name) {
        super(name);
    }

    /**
     * @param priority lower values start first when workers are busy
     * @param async true runs on a worker thread, false on the main thread
     */
    public RouterInitTask(String name, int priority, boolean async) {
        super(name, priority, async);
    }

    /**
     * The flag separates a set priority of 0, the default on the Process scale, from no priority
     * set.
     */
    public void setThreadPriority(int threadPriority) {
        this.threadPriority = threadPriority;
        this.threadPrioritySet = true;
    }

    @Override
    protected void perform() {
        // The priority is applied only to async tasks, so the main thread's priority is never
        // changed.
        if (!threadPrioritySet || !isAsync()) {
            execute();
            return;
        }
        // The previous priority is read first and restored in finally, even if execute throws. The
        // next task on the same thread then starts at the thread's own priority.
        int previous = Process.getThreadPriority(Process.myTid());
        Process.setThreadPriority(threadPriority);
        try {
            execute();
        } finally {
            Process.setThreadPriority(previous);
        }
    }
}

package com.lanrato.riversdk.core.task;

/**
 * Runs tasks one after another in the order they were added.
 */
public class TaskRouter {

    private final TaskChain chain = new TaskChain();
    private TaskNode last;

    public synchronized void addTask(TaskNode task) {
        chain.add(task);
        if (last != null) {
            // Each task waits on the one before, so tasks run one at a time even on the worker
            // pool.
            task.dependsOn(last);
        }
        last = task;
    }

    public void start() {
        chain.start();
    }
}

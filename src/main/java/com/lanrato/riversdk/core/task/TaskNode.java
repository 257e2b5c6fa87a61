package com.lanrato.riversdk.core.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One unit of work in a TaskChain. It runs once every node it depends on has finished and, for
 * each name it depends on, some node of that name (in any chain) has finished.
 */
public abstract class TaskNode {

    /**
     * Lower values are taken first when more nodes are ready than there are worker threads.
     */
    public static final int DEFAULT_PRIORITY = 5;

    private final String name;
    private final int priority;
    private final boolean async;
    /**
     * These lists are synchronized because dependsOn may run on any thread while isReady iterates
     * under the list's own lock.
     */
    final List<TaskNode> dependencies = Collections.synchronizedList(new ArrayList<TaskNode>());
    final List<String> dependencyNames = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by TaskChain.add.
     */
    TaskChain chain;
    /**
     * Written and read only under TaskChain's LOCK.
     */
    boolean finished;

    public TaskNode(String name) {
        this(name, DEFAULT_PRIORITY, true);
    }

    /**
     * @param async true runs the node on a worker thread, false on the main thread
     */
    protected TaskNode(String name, int priority, boolean async) {
        this.name = name;
        this.priority = priority;
        this.async = async;
    }

    public abstract void execute();

    public String getName() {
        return name;
    }

    public int getPriority() {
        return priority;
    }

    public boolean isAsync() {
        return async;
    }

    /**
     * A dependency added after start counts from the next scan, which only a chain start or a node
     * finish triggers.
     */
    public TaskNode dependsOn(TaskNode node) {
        dependencies.add(node);
        return this;
    }

    /**
     * Waits for a node of this name, which another chain may add later.
     */
    public TaskNode dependsOn(String nodeName) {
        dependencyNames.add(nodeName);
        return this;
    }

    public TaskNode dependsOnAll(TaskNode[] nodes) {
        Collections.addAll(dependencies, nodes);
        return this;
    }

    /**
     * Starts the chain this node was added to.
     */
    public void start() {
        if (chain == null) {
            // A node that was never added to a chain cannot be started.
            throw new IllegalStateException("TaskNode " + name + " is not in a chain");
        }
        chain.start();
    }

    /**
     * Runs the work on the thread the chain picked; subclasses may wrap execute().
     */
    protected void perform() {
        execute();
    }

    @Override
    public String toString() {
        return "TaskNode{" + name + "}";
    }
}

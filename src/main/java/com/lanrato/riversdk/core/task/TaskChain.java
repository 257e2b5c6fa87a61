package com.lanrato.riversdk.core.task;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A set of task nodes with dependencies between them. start() hands the nodes added so far to a
 * scheduler shared by all chains, which runs each node once its dependencies have finished, so a
 * node may wait on a node of another chain by name. A node that throws still counts as finished,
 * so the nodes after it run.
 */
public class TaskChain {

    public static final String TAG = "TaskChain";

    private static final Object LOCK = new Object();
    private static final Set<String> finishedNames = new HashSet<>();
    private static final List<TaskNode> waiting = new ArrayList<>();
    private static final AtomicLong sequence = new AtomicLong();
    /**
     * Four fixed workers share one unbounded queue, so execute never rejects.
     * PriorityBlockingQueue orders entries with NodeRunner.compareTo, so only NodeRunner instances
     * may be queued.
     */
    private static final ThreadPoolExecutor workers = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
            new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                private final AtomicInteger count = new AtomicInteger();

                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "RiverTask-" + count.incrementAndGet());
                    // Daemon threads do not keep the process alive for pending work.
                    thread.setDaemon(true);
                    return thread;
                }
            });
    private static Handler mainHandler;

    static {
        // Idle workers end after 30 seconds and new ones start on demand.
        workers.allowCoreThreadTimeOut(true);
    }

    private final List<TaskNode> pending = new ArrayList<>();

    public TaskNode add(TaskNode node) {
        synchronized (this) {
            // A node belongs to the last chain it was added to, and TaskNode.start starts that
            // chain.
            node.chain = this;
            pending.add(node);
        }
        return node;
    }

    /**
     * Adds a join point that finishes once a node of this name, from any chain, has finished.
     */
    public TaskNode add(String name) {
        TaskNode joinPoint = new TaskNode(name) {
            @Override
            public void execute() {
            }
        };
        joinPoint.dependsOn(name);
        return add(joinPoint);
    }

    /**
     * Schedules the nodes added since the last start.
     */
    public void start() {
        List<TaskNode> nodes;
        synchronized (this) {
            // The pending list is copied under the chain's lock, which is released before LOCK is
            // taken, so the two locks are never held together. Nodes added after this point wait
            // for the next start.
            nodes = new ArrayList<>(pending);
            pending.clear();
        }
        synchronized (LOCK) {
            waiting.addAll(nodes);
        }
        dispatchReady();
    }

    private static void dispatchReady() {
        List<TaskNode> ready = new ArrayList<>();
        synchronized (LOCK) {
            Iterator<TaskNode> it = waiting.iterator();
            while (it.hasNext()) {
                TaskNode node = it.next();
                // A node whose dependency never finishes, or whose named dependency is never
                // finished by any node, stays in waiting for good.
                if (isReady(node)) {
                    it.remove();
                    ready.add(node);
                }
            }
        }
        // Runners are dispatched after LOCK is released, so other threads' finish() calls are not
        // held up.
        for (TaskNode node : ready) {
            NodeRunner runner = new NodeRunner(node);
            if (node.isAsync()) {
                workers.execute(runner);
            } else {
                getMainHandler().post(runner);
            }
        }
    }

    private static boolean isReady(TaskNode node) {
        synchronized (node.dependencies) {
            for (TaskNode dependency : node.dependencies) {
                // This is read only under LOCK, which also guards the writes in finish.
                if (!dependency.finished) {
                    return false;
                }
            }
        }
        synchronized (node.dependencyNames) {
            for (String name : node.dependencyNames) {
                if (!finishedNames.contains(name)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static void finish(TaskNode node) {
        synchronized (LOCK) {
            node.finished = true;
            // Names are never removed. A later node waiting on a name that already finished runs
            // at once, and with duplicate names the first finish satisfies everyone waiting.
            finishedNames.add(node.getName());
        }
        // Every finish rescans all waiting nodes, so the cost grows with the size of waiting.
        dispatchReady();
    }

    /**
     * Made on first use by a main-thread node.
     */
    private static synchronized Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Runs one node; ordered by node priority, then by the order nodes became ready.
     */
    private static class NodeRunner implements Runnable, Comparable<NodeRunner> {
        private final TaskNode node;
        /**
         * Assigned at construction, which happens when the node leaves waiting, so equal
         * priorities run in ready order.
         */
        private final long order = sequence.incrementAndGet();

        NodeRunner(TaskNode node) {
            this.node = node;
        }

        @Override
        public void run() {
            LogHelper.d(TAG, "run " + node.getName());
            try {
                node.perform();
            } catch (Throwable t) {
                LogHelper.e(TAG, "task " + node.getName() + " failed: " + t);
            } finally {
                finish(node);
            }
        }

        @Override
        public int compareTo(NodeRunner other) {
            if (node.getPriority() != other.node.getPriority()) {
                // A lower priority value runs first. The order decides only among worker-pool
                // runners; main-thread runners are posted in ready order.
                return Integer.compare(node.getPriority(), other.node.getPriority());
            }
            return Long.compare(order, other.order);
        }
    }
}

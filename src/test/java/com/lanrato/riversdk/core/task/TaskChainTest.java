/*
 * Exercises TaskChain scheduling with nodes that record their names in a shared list and release a
 * latch when a node whose name starts with "last" runs. The first test holds a node back on a name
 * that only a second chain provides, and releases it once that chain runs the node. The second
 * shows that a node whose execute throws still lets the nodes depending on it run.
 */
package com.lanrato.riversdk.core.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The scheduling GlobalSDKApi.sqSDKInit and onCreate/onResume rely on: nodes run after the nodes
 * they depend on, and a node waits on a name that a later chain adds ("ADPluginInitTask").
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TaskChainTest {

    /**
     * A CopyOnWriteArrayList, because nodes may add their names from threads other than the
     * test's.
     */
    private final List<String> ran = new CopyOnWriteArrayList<>();
    /**
     * Counted down by the node named "last"; each test awaits it for at most 5 s.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    private TaskNode node(final String name) {
        return new TaskNode(name) {
            @Override
            public void execute() {
                ran.add(name);
                if (name.startsWith("last")) {
                    done.countDown();
                }
            }
        };
    }

    @Test
    public void runsNodesInDependencyOrderAndWaitsOnANamedNodeOfAnotherChain() throws Exception {
        // Names unique to this test: finished names are shared by every chain of the process.
        String plugin = "plugin-" + System.nanoTime();
        TaskChain chain = new TaskChain();
        TaskNode first = chain.add(node("first"));
        TaskNode second = chain.add(node("second")).dependsOn(first);
        // "last" depends on second and also on the plugin name, which no node of this chain has.
        chain.add(node("last")).dependsOn(second).dependsOn(plugin);
        chain.start();

        // After 300 ms only first and second have run; "last" is still blocked because nothing has
        // finished the plugin name yet.
        Thread.sleep(300);
        assertEquals(Arrays.asList("first", "second"), ran);

        TaskChain other = new TaskChain();
        // A node in a separate chain carrying the waited-on name; its finishing releases "last" in
        // the first chain.
        other.add(node(plugin));
        other.start();
        assertTrue("waiting node never ran", done.await(5, TimeUnit.SECONDS));
        assertEquals(Arrays.asList("first", "second", plugin, "last"), ran);
    }

    @Test
    public void aFailingNodeStillReleasesTheNodesAfterIt() throws Exception {
        TaskChain chain = new TaskChain();
        TaskNode failing = chain.add(new TaskNode("failing") {
            @Override
            public void execute() {
                throw new IllegalStateException("no network");
            }
        });
        // Depends only on the failing node, so the latch proves the exception did not block the
        // chain.
        chain.add(node("last")).dependsOn(failing);
        chain.start();
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }
}

package com.lanrato.riversdk.core.router;

import com.lanrato.riversdk.core.task.TaskRouter;

/**
 * Hands out task routers for work that runs outside the start-up chains.
 */
public class RouterManager {

    private static final RouterManager INSTANCE = new RouterManager();

    public static RouterManager getInstance() {
        return INSTANCE;
    }

    /**
     * Each call gives a new router with its own chain; separate routers do not order against each
     * other.
     */
    public TaskRouter createRouter() {
        return new TaskRouter();
    }
}

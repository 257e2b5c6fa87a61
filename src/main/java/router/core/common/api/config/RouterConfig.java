package router.core.common.api.config;

import java.util.concurrent.Executor;

/**
 * Router settings made by the host at start-up: the executor the router may run its work on.
 */
public class RouterConfig {

    private static final RouterConfig INSTANCE = new RouterConfig();

    private volatile Executor executor;

    public static RouterConfig getInstance() {
        return INSTANCE;
    }

    public void setExecutor(Executor executor) {
        this.executor = executor;
    }
}

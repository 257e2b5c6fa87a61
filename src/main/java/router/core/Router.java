/*
 * Exposes the router's public calls as a process-wide singleton that forwards each one unchanged
 * to the RouterImpl singleton, which holds all state. init(context) must run first, since build
 * and navigation return null until it has, and destroy resets that requirement.
 */
package router.core;

import android.content.Context;

import router.core.route.NavigationCallback;
import router.core.route.card.RouteCard;

public class Router {

    public static Router getInstance() {
        return FacadeHolder.INSTANCE;
    }

    public void init(Context context) {
        RouterImpl.getInstance().init(context);
    }

    public RouteCard build(String path) {
        return RouterImpl.getInstance().build(path);
    }

    public RouteCard build(String path, String group) {
        return RouterImpl.getInstance().build(path, group);
    }

    public <T> T navigation(Class<? extends T> service) {
        return RouterImpl.getInstance().navigation(service);
    }

    public Object navigation(Context context, RouteCard card, int requestCode, NavigationCallback callback) {
        return RouterImpl.getInstance().navigation(context, card, requestCode, callback);
    }

    public synchronized void destroy() {
        RouterImpl.getInstance().destroy();
    }


    /**
     * Holder-class idiom: the JVM creates INSTANCE lazily and thread-safely on the first
     * getInstance call.
     */
    private static class FacadeHolder {
        private static final Router INSTANCE = new Router();
    }
}

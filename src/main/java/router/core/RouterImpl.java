/*
 * Turns route paths into RouteCards and then either hands back a service object or starts an
 * Activity. init records the app context and sets the initialized flag, and build and navigation
 * return null until then. navigation loads the card through loadServiceCard. On a miss in
 * RouteTables.routes, that method creates a generated class whose name comes from the path, caches
 * its RouteInfo, and recurses to fill the card. dispatch then returns the service or posts an
 * Activity launch to the main thread. All route and service caches live in the static RouteTables
 * maps, which destroy clears.
 */
package router.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanrato.riversdk.common.utils.ReflectionUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IRouteInfo;
import com.lanrato.riversdk.router.template.IRouteRoot;
import com.lanrato.riversdk.router.template.IServices;
import com.lanrato.riversdk.router.template.IServicesGroup;

import router.core.route.NavigationCallback;
import router.core.route.RouteTables;
import router.core.route.card.RouteCard;
import router.core.scan.ClassScanner;
import router.core.scan.Logger;

public final class RouterImpl {

    /**
     * Gates build and both navigation overloads. It is set by init and cleared by destroy, and
     * volatile so other threads see those writes.
     */
    private static volatile boolean initialized;
    /**
     * Passed to every service's init, and used in dispatch when the caller supplies no context.
     */
    private static volatile Context appContext;
    /**
     * Bound to the main looper so that post can move Activity launches onto the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public static RouterImpl getInstance() {
        return RouterImplHolder.INSTANCE;
    }


    /**
     * Returns the text between the leading '/' and the next '/', for example "/user/profile" gives
     * "user". Any failure yields null, so the card gets a null group instead of build throwing.
     */
    private String extractGroup(String path) {
        // This only warns. A null path or a missing second '/' then fails inside the try and is
        // turned into null below.
        if (TextUtils.isEmpty(path) || !path.startsWith("/")) {
            Logger.warn("RiverRouter::", "RiverRouter::Get the default group failed, the path must be start with '/' and contain more than 2 '/'!");
        }

        try {
            // For "/user" indexOf returns -1 and substring throws. For "//x" the result is empty
            // and the explicit exception fires. The catch below handles both.
            String defaultGroup = path.substring(1, path.indexOf("/", 1));
            if (TextUtils.isEmpty(defaultGroup)) {
                throw new RuntimeException("RiverRouter::Get the default group failed! There's nothing between 2 '/'!");
            } else {
                return defaultGroup;
            }
        } catch (Exception e) {
            Logger.error("RiverRouter::", "Failed to Get default group! " + e.getMessage());
            return null;
        }
    }

    /**
     * Scans the generated-routes package and loads each matching services class into serviceRoutes
     * and each root class into RouteTables.groups, skipping any other class name.
     */
    @Deprecated
    private void loadRoutes(Context context) {
        Logger.info("RiverRouter::", "loadRoutes");
        if (!initialized) {
            Logger.warn("RiverRouter::", "Invoke init(context) first!");
        } else {
            try {
                for (String classFileName : ClassScanner.scan(context, "com.lanrato.riversdk.router.routes")) {
                    if (classFileName.startsWith("com.lanrato.riversdk.router.routes.RiverRouter$$Serivces")) {
                        ((IServicesGroup) (Class.forName(classFileName).getConstructor().newInstance())).loadInto(RouteTables.serviceRoutes);
                    } else if (classFileName.startsWith("com.lanrato.riversdk.router.routes.RiverRouter$$Root")) {
                        ((IRouteRoot) (Class.forName(classFileName).getConstructor().newInstance())).loadInto(RouteTables.groups);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Records state only and loads no tables, because routes are resolved lazily on the first
     * navigation to each path.
     */
    public synchronized void init(Context context) {
        Logger.info("RiverRouter::", "init");
        initialized = true;
        appContext = context;
    }


    /**
     * The empty-path check runs only after init, so before init even an empty path returns null
     * rather than throwing.
     */
    public RouteCard build(String path) {
        Logger.info("RiverRouter::", "build path=" + path);
        if (!initialized) {
            Logger.warn("RiverRouter::", "Invoke init(context) first!");
            return null;
        }
        if (TextUtils.isEmpty(path)) {
            throw new RuntimeException("RiverRouter::path is invalid!");
        } else {
            return new RouteCard(path, extractGroup(path));
        }
    }

    /**
     * Takes the group as given and skips extractGroup, so paths with fewer than two '/' characters
     * can still be built here.
     */
    public RouteCard build(String path, String group) {
        Logger.info("RiverRouter::", "build path=" + path + " group=" + group);
        if (!initialized) {
            Logger.warn("RiverRouter::", "Invoke init(context) first!");
            return null;
        }
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(group)) {
            throw new RuntimeException("RiverRouter::path or group is invalid!");
        } else {
            return new RouteCard(path, group);
        }
    }


    /**
     * Looks the service up by its fully qualified class name in RouteTables.serviceRoutes. It
     * returns null before init or when that name is not registered.
     */
    public <T> T navigation(Class<? extends T> service) {
        Logger.info("RiverRouter::", "navigation service=" + (service == null ? "" : service.getName()));
        if (!initialized) {
            Logger.warn("RiverRouter::", "Invoke init(context) first!");
            return null;
        }
        return getService(service);
    }

    /**
     * An empty name and a name with no entry both give null, which getService passes back to its
     * caller as null.
     */
    private RouteCard findServiceCard(String serviceName) {
        if (TextUtils.isEmpty(serviceName)) {
            Logger.info("RiverRouter::", "serviceName is empty!!");
            return null;
        }
        RouteInfo info = RouteTables.serviceRoutes.get(serviceName);
        if (null == info) {
            return null;
        }
        return new RouteCard(info.getPath(), info.getGroup());
    }

    /**
     * Any exception, including one from a null class argument or a failed card load, is logged and
     * becomes a null return. The unchecked cast is only as correct as the registered RouteInfo.
     */
    private <T> T getService(Class<? extends T> service) {
        try {
            RouteCard card = findServiceCard(service.getName());
            if (card == null) {
                return null;
            }
            loadServiceCard(card);
            return (T) card.getService();
        } catch (Exception ex) {
            Logger.error("RiverRouter::", ex.getMessage());
            return null;
        }
    }

    /**
     * Loads routes for a whole group on a miss. It creates the group class, copies all of its
     * routes into RouteTables.routes, and then retries.
     */
    @Deprecated
    private synchronized void loadGroupCard(RouteCard card) {
        if (card == null) {
            throw new RuntimeException("RiverRouter::card is null!");
        } else {
            RouteInfo routeInfo = RouteTables.routes.get(card.getPath());
            if (routeInfo == null) {
                Class groupMeta = RouteTables.groups.get(card.getGroup());
                if (groupMeta == null) {
                    throw new RuntimeException("RiverRouter::There is no route match the path [" + card.getPath() + "], " + "in group [" + card.getGroup() + "]");
                } else {
                    try {
                        IRouteGroup iGroupInstance = (IRouteGroup) groupMeta.getConstructor().newInstance();
                        iGroupInstance.loadInto(RouteTables.routes);
                        // Removing the group means a second miss on the same path throws at the
                        // groupMeta check instead of reloading the group forever.
                        RouteTables.groups.remove(card.getGroup());
                    } catch (Exception e) {
                        throw new RuntimeException("RiverRouter::Fatal exception when loading group meta. [" + e.getMessage() + "]");
                    }

                    loadGroupCard(card);
                }
            } else {
                card.setDestination(routeInfo.getDestination());
                card.setType(routeInfo.getType());
                switch (routeInfo.getType()) {
                    case CUSTOM_SERVICE:
                        Class destination = routeInfo.getDestination();
                        IServices service = RouteTables.services.get(destination);
                        if (null == service) {
                            try {
                                IServices instance = (IServices) destination.getConstructor().newInstance();
                                instance.init(appContext);
                                RouteTables.services.put(destination, instance);
                                service = instance;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Logger.warn("RiverRouter::", "Init services failed! " + ex.getMessage());
                            }
                        }
                        card.setService(service);
                        break;
                    default:
                        break;
                }
                return;
            }
        }
    }

    /**
     * On failure the callback gets onLost and the method returns null. On success onFound fires
     * before dispatch, so it runs even if the Activity launch later fails.
     */
    public Object navigation(final Context context, final RouteCard card, final int requestCode, final NavigationCallback callback) {
        Logger.info("RiverRouter::", "card=" + StringUtils.describe(card) + "requestCode=" + requestCode);
        if (!initialized) {
            Logger.warn("RiverRouter::", "Invoke init(context) first!");
            return null;
        }
        // 获得路由信息，1、没有路由，提示并回调；2、有路由，走dispatch进行分发
        try {
            loadServiceCard(card);
        } catch (Exception e) {
            Logger.error("RiverRouter::", e.getMessage());
            Logger.error("RiverRouter::", "There's no route matched!\n" +
                    " Path = [" + card.getPath() + "]\n" + " Group = [" + card.getGroup() + "]");
            if (null != callback) {
                callback.onLost(card);
            }
            return null;
        }

        if (null != callback) {
            callback.onFound(card);
        }
        return dispatch(context, card, requestCode, callback);
    }

    /**
     * Runs in two passes. A cache miss builds a class name from the path, for example
     * "/user/profile" gives
     * "com.lanrato.riversdk.router.routes.RiverRouter$$Serivces$user$profile". It then caches that
     * class's RouteInfo and recurses. A hit copies the route data into the card. Synchronized so
     * two threads cannot both create the same route or service.
     */
    private synchronized void loadServiceCard(RouteCard card) {
        if (card == null) {
            throw new RuntimeException("RiverRouter::card is null!");
        } else {
            RouteInfo routeInfo = RouteTables.routes.get(card.getPath());
            if (routeInfo == null) {
                String supName = "RiverRouter$$Serivces" + card.getPath().replace('/', '$');
                String servicePkgName = "com.lanrato.riversdk.router.routes." + supName;
                try {
                    // When the created object is not an IRouteInfo, the path counts as unknown.
                    Object iRouteInfo = ReflectionUtils.newInstance(servicePkgName);
                    if (iRouteInfo instanceof IRouteInfo) {
                        RouteInfo iServiceInstance = ((IRouteInfo) iRouteInfo).getRouteInto();
                        // Caching here is what lets the recursive call take the else branch.
                        RouteTables.routes.put(card.getPath(), iServiceInstance);
                    } else {
                        // The catch below also catches this exception and rethrows it wrapped in
                        // the "Fatal exception when loading services" message.
                        throw new RuntimeException("RiverRouter::There is no route match the path [" + card.getPath() + "], " + "in group [" + card.getGroup() + "]");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new RuntimeException("RiverRouter::Fatal exception when loading services. [" + e.getMessage() + "]");
                }

                loadServiceCard(card);
            } else {
                card.setDestination(routeInfo.getDestination());
                card.setType(routeInfo.getType());
                switch (routeInfo.getType()) {
                    // Services are cached per destination class, so each one is constructed and
                    // given init(appContext) only once. If construction fails, nothing is cached
                    // and the card carries a null service.
                    case CUSTOM_SERVICE:
                        Class destination = routeInfo.getDestination();
                        IServices service = RouteTables.services.get(destination);
                        if (null == service) {
                            try {
                                IServices instance = (IServices) destination.getConstructor().newInstance();
                                instance.init(appContext);
                                RouteTables.services.put(destination, instance);
                                service = instance;
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Logger.warn("RiverRouter::", "Init services failed! " + ex.getMessage());
                            }
                        }
                        card.setService(service);
                        break;
                    default:
                        break;
                }
                return;
            }
        }
    }

    private Object dispatch(Context context, final RouteCard card, final int requestCode, final NavigationCallback callback) {
        // A null context falls back to the application context. buildIntent then adds
        // FLAG_ACTIVITY_NEW_TASK, because that context is not an Activity.
        final Context c = null == context ? appContext : context;
        switch (card.getType()) {
            case CUSTOM_SERVICE:
                return card.getService();
            case ACTIVITY:
                // The launch may run later on the main thread, so this method returns null before
                // the Activity starts, and onArrival fires from that thread.
                post(new Runnable() {
                    @Override
                    public void run() {
                        launch(c, card, buildIntent(c, card), requestCode, callback);
                    }
                });

                return null;
            default:
                return null;
        }
    }

    private Intent buildIntent(Context context, RouteCard card) {
        Intent intent = new Intent(context, card.getDestination());
        int flags = card.getFlags();
        // A value of -1 means the card set no flags. Any other value replaces all intent flags, so
        // it also suppresses the automatic FLAG_ACTIVITY_NEW_TASK.
        if (-1 != flags) {
            intent.setFlags(flags);
        } else if (!(context instanceof Activity)) {    // Non-activity contexts need a new task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        String action = card.getAction();
        if (!TextUtils.isEmpty(action)) {
            intent.setAction(action);
        }
        return intent;
    }

    /**
     * A requestCode of 0 or more requests a result, which is only possible from an Activity
     * context. A negative value such as -1 gives a plain startActivity. onArrival is called after
     * either branch, including the one that only logs.
     */
    private void launch(Context context, RouteCard card, Intent intent, int requestCode, NavigationCallback callback) {
        if (requestCode >= 0) {  // Need start for result
            if (context instanceof Activity) {
                ((Activity) context).startActivityForResult(intent, requestCode);
            } else {
                Logger.error("RiverRouter::", "Must use [navigation(activity, ...)] to support [startActivityForResult]");
            }
        } else {
            context.startActivity(intent);
        }
        if (null != callback) {
            callback.onArrival(card);
        }
    }

    /**
     * Off the main thread the runnable is queued and runs asynchronously. On the main thread it
     * runs immediately and synchronously.
     */
    private void post(Runnable runnable) {
        if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
            mainHandler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Clears the flag and all route tables but keeps appContext. build and navigation then return
     * null until init runs again, and routes reload lazily afterwards.
     */
    public synchronized void destroy() {
        Logger.info("RiverRouter::", "destroy");
        initialized = false;
        RouteTables.clear();
    }

    /**
     * Lazy, thread-safe singleton creation through class initialization.
     */
    private static class RouterImplHolder {
        private static final RouterImpl INSTANCE = new RouterImpl();
    }
}

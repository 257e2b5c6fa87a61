package router.core.route;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteGroup;
import com.lanrato.riversdk.router.template.IServices;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The router's in-memory tables: routes by path, route groups by name, service routes by class
 * name, and one created service per destination class.
 */
public class RouteTables {

    public static final Map<String, RouteInfo> routes = new ConcurrentHashMap<>();
    public static final Map<String, Class<? extends IRouteGroup>> groups = new ConcurrentHashMap<>();
    public static final Map<String, RouteInfo> serviceRoutes = new ConcurrentHashMap<>();
    public static final Map<Class<?>, IServices> services = new ConcurrentHashMap<>();

    public static void clear() {
        routes.clear();
        groups.clear();
        serviceRoutes.clear();
        services.clear();
    }
}

package router.core.route.card;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IServices;

import router.core.Router;

/**
 * One navigation request: the path and group asked for, filled by the router with the route's
 * destination, type and (for services) the created service.
 */
public class RouteCard {

    private final String path;
    private final String group;
    private Class<?> destination;
    private RouteInfo.RouteType type;
    private IServices service;
    /**
     * -1 means no intent flags were set.
     */
    private int flags = -1;
    private String action;

    public RouteCard(String path, String group) {
        this.path = path;
        this.group = group;
    }

    /**
     * Resolves this card through the router and returns the service it names, or null when no
     * route is registered for the path.
     */
    public Object navigate() {
        return Router.getInstance().navigation(null, this, -1, null);
    }

    /**
     * The object the route leads to; the same as navigate().
     */
    public Object getTarget() {
        return navigate();
    }

    public String getPath() {
        return path;
    }

    public String getGroup() {
        return group;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public void setDestination(Class<?> destination) {
        this.destination = destination;
    }

    public RouteInfo.RouteType getType() {
        return type;
    }

    public void setType(RouteInfo.RouteType type) {
        this.type = type;
    }

    public IServices getService() {
        return service;
    }

    public void setService(IServices service) {
        this.service = service;
    }

    public int getFlags() {
        return flags;
    }

    public String getAction() {
        return action;
    }

    @Override
    public String toString() {
        return "RouteCard{path=" + path + ", group=" + group + ", type=" + type + "}";
    }
}

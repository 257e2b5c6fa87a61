package com.lanrato.riversdk.router.annotation.model;

/**
 * What a route path leads to: its type, destination class, path and group.
 */
public class RouteInfo {

    public enum RouteType {
        /**
         * An IServices created once and returned by navigation.
         */
        CUSTOM_SERVICE,
        /**
         * An Activity started by navigation.
         */
        ACTIVITY
    }

    private final RouteType type;
    private final Class<?> destination;
    private final String path;
    private final String group;

    public RouteInfo(RouteType type, Class<?> destination, String path, String group) {
        this.type = type;
        this.destination = destination;
        this.path = path;
        this.group = group;
    }

    public RouteType getType() {
        return type;
    }

    public Class<?> getDestination() {
        return destination;
    }

    public String getPath() {
        return path;
    }

    public String getGroup() {
        return group;
    }
}

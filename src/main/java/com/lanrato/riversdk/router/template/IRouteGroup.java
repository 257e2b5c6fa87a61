package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;

import java.util.Map;

/**
 * A group's route table: puts the group's routes, keyed by path, into the given map.
 */
public interface IRouteGroup {

    void loadInto(Map<String, RouteInfo> routes);
}

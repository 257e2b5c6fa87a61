package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;

import java.util.Map;

/**
 * A service table: puts service routes, keyed by the service's class name, into the given map.
 */
public interface IServicesGroup {

    void loadInto(Map<String, RouteInfo> services);
}

package com.lanrato.riversdk.router.template;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;

/**
 * A route class for one path: gives the router that path's RouteInfo. Throws when the
 * destination class is not in the app.
 */
public interface IRouteInfo {

    RouteInfo getRouteInto() throws ClassNotFoundException;
}

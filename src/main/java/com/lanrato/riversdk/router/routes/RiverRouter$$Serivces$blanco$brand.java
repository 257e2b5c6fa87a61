package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Route /blanco/brand: the brand adapter.
 */
public class RiverRouter$$Serivces$blanco$brand implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() throws ClassNotFoundException {
        Class<?> destination = Class.forName(
                "com.lanrato.riversdk.global.resource.DefaultBrandAdapter");
        return new RouteInfo(RouteInfo.RouteType.CUSTOM_SERVICE, destination, "/blanco/brand", "blanco");
    }
}

package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Route /blanco/ui: the Blanco-themed notice dialog.
 */
public class RiverRouter$$Serivces$blanco$ui implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() throws ClassNotFoundException {
        Class<?> destination = Class.forName(
                "com.lanrato.riversdk.global.resource.BlancoUIAdapter");
        return new RouteInfo(RouteInfo.RouteType.CUSTOM_SERVICE, destination, "/blanco/ui", "blanco");
    }
}

package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Route /blanco/language: the language adapter.
 */
public class RiverRouter$$Serivces$blanco$language implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() throws ClassNotFoundException {
        Class<?> destination = Class.forName(
                "com.lanrato.riversdk.global.resource.DefaultLanguageAdapter");
        return new RouteInfo(RouteInfo.RouteType.CUSTOM_SERVICE, destination, "/blanco/language", "blanco");
    }
}

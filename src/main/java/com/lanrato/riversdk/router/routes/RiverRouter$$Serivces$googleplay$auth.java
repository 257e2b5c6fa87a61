package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Route /googleplay/auth: Google Play sign-in.
 */
public class RiverRouter$$Serivces$googleplay$auth implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() throws ClassNotFoundException {
        Class<?> destination = Class.forName(
                "com.lanrato.riversdk.functions.googleplay.handler.GooglePlayAuthHandler");
        return new RouteInfo(RouteInfo.RouteType.CUSTOM_SERVICE, destination, "/googleplay/auth", "googleplay");
    }
}

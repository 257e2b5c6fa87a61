package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Route /facebook/auth: Facebook login.
 */
public class RiverRouter$$Serivces$facebook$auth implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() throws ClassNotFoundException {
        Class<?> destination = Class.forName(
                "com.lanrato.riversdk.functions.facebook.handler.FacebookAuthHandler");
        return new RouteInfo(RouteInfo.RouteType.CUSTOM_SERVICE, destination, "/facebook/auth", "facebook");
    }
}

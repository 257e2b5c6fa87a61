package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Route /facebook/social: Facebook sharing and friends.
 */
public class RiverRouter$$Serivces$facebook$social implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() throws ClassNotFoundException {
        Class<?> destination = Class.forName(
                "com.lanrato.riversdk.functions.facebook.handler.FacebookSocialHandler");
        return new RouteInfo(RouteInfo.RouteType.CUSTOM_SERVICE, destination, "/facebook/social", "facebook");
    }
}

package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Route /googleplay/purchasev9: Google Play billing.
 */
public class RiverRouter$$Serivces$googleplay$purchasev9 implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() throws ClassNotFoundException {
        Class<?> destination = Class.forName(
                "com.lanrato.riversdk.functions.googleplay.handler.GooglePlayPurchaseHandlerV9");
        return new RouteInfo(RouteInfo.RouteType.CUSTOM_SERVICE, destination, "/googleplay/purchasev9", "googleplay");
    }
}

package com.lanrato.riversdk.router.routes;

import com.lanrato.riversdk.router.annotation.model.RouteInfo;
import com.lanrato.riversdk.router.template.IRouteInfo;

/**
 * Route /blanco/privacyDialog: the privacy consent dialog provider.
 */
public class RiverRouter$$Serivces$blanco$privacyDialog implements IRouteInfo {

    @Override
    public RouteInfo getRouteInto() throws ClassNotFoundException {
        Class<?> destination = Class.forName(
                "com.lanrato.riversdk.global.resource.DefaultPrivacyDialogProvider");
        return new RouteInfo(RouteInfo.RouteType.CUSTOM_SERVICE, destination, "/blanco/privacyDialog", "blanco");
    }
}

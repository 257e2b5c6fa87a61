package router.core.route;

import router.core.route.card.RouteCard;

/**
 * Told what happened to a navigation: the route was found, was not found, or its activity was
 * started.
 */
public interface NavigationCallback {

    void onFound(RouteCard card);

    void onLost(RouteCard card);

    void onArrival(RouteCard card);
}

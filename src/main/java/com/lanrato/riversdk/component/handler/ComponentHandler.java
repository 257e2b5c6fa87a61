package com.lanrato.riversdk.component.handler;

import com.lanrato.riversdk.router.template.IServices;

/**
 * A platform component (auth, social or purchase handler) that the router creates and
 * initializes as a service.
 */
public interface ComponentHandler extends IServices {

    String getName();

    /**
     * Whether the handler can serve its platform on this device; true unless a handler says no.
     */
    default boolean isSupported() {
        // A handler with no device check stays available unless it overrides this.
        return true;
    }
}

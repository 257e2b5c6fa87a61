package com.lanrato.riversdk.component.core.model;

/**
 * The kinds of platform component the SDK loads through the router.
 */
public enum ComponentType {
    /**
     * Each kind here is one group of handlers the router can create.
     */
    AUTH,
    SOCIAL,
    PURCHASE
}

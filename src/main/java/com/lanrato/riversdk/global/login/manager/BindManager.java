package com.lanrato.riversdk.global.login.manager;

/**
 * The name the account web pages use for the account bind manager: the same single instance.
 */
public final class BindManager {

    /**
     * Private so the class is never instantiated; it only forwards to the shared instance.
     */
    private BindManager() {
    }

    /**
     * Returns the same object as AccountBindManager.getInstance(), so state set through either
     * name is shared.
     */
    public static AccountBindManager getInstance() {
        return AccountBindManager.getInstance();
    }
}

package com.lanrato.riversdk.core.callback;

/**
 * Tells the game when an SDK view (user center, web page, purchase view ...) is shown and when
 * it is closed.
 */
public interface ShowViewCallback extends SDKCallbackListener {

    /**
     * Stored in SDKCallbackInstance, whose get() returns null for it.
     */
    void onViewShow();

    void onViewDismiss();
}

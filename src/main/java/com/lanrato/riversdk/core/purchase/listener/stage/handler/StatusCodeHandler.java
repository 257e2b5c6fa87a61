package com.lanrato.riversdk.core.purchase.listener.stage.handler;

import com.lanrato.riversdk.core.callback.event.CallbackEvent;

/**
 * Store-specific rewriting of a failed purchase result's status code and message.
 */
public interface StatusCodeHandler {

    /**
     * @return true when the handler recognised the result and set its status itself
     */
    boolean dispatch(CallbackEvent.CallbackParams callbackParams);
}

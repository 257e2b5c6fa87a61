/*
 * A status-code handler that applies ErrorCodeHandler's rules unchanged and only calls the parent.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.core.callback.event.CallbackEvent;

public class DefaultErrorCodeHandler extends ErrorCodeHandler {
    @Override
    public boolean handle(CallbackEvent.CallbackParams params) {
        return super.handle(params);
    }
}

/*
 * Base for a chain of status-code handlers in which each stage can pass a CallbackEvent to the
 * next, and the last stage returns the event's status code. dispatch routes to the params form of
 * handle, which subclasses override to rewrite the status and message.
 */
package com.lanrato.riversdk.core.purchase;

import android.content.Context;

import com.lanrato.riversdk.core.callback.event.CallbackEvent;
import com.lanrato.riversdk.core.purchase.listener.stage.handler.StatusCodeHandler;

import java.util.Map;

public abstract class CallbackHandler implements StatusCodeHandler {

    protected Context context;
    private CallbackHandler nextHandler;

    public CallbackHandler() {
    }

    public CallbackHandler(Context context, CallbackHandler nextHandler) {
        this.context = context;
        this.nextHandler = nextHandler;
    }

    /**
     * A stage of the result chain: passes the event to the next stage, and gives the final status.
     */
    protected int handle(CallbackEvent event) {
        return nextHandler != null ? nextHandler.handle(event) : event.getCallbackParams().getStatusCode();
    }

    public boolean handle(CallbackEvent.CallbackParams params) {
        return false;
    }

    @Override
    public boolean dispatch(CallbackEvent.CallbackParams params) {
        return handle(params);
    }

    /**
     * Writes into cbParams under msg, so the map must be mutable. Example: code 20010 with message
     * timeout gives [20010]timeout.
     */
    protected String formatMessage(int errorCode, String originErrorMsg, Map<String, String> cbParams) {
        String newErrorMsg = "[" + errorCode + "]" + originErrorMsg;
        cbParams.put("msg", newErrorMsg);
        return newErrorMsg;
    }
}

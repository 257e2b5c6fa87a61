package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.core.callback.event.CallbackEvent;

import java.util.Map;

public abstract class CallbackHandler {

    public abstract boolean handle(CallbackEvent.CallbackParams params);

    /**
     * Writes "[code]msg" back into cbParams under "msg". For example, 20001 and "x" give
     * "[20001]x". A null message gives "[20001]null".
     */
    protected String formatMessage(int errorCode, String originErrorMsg, Map<String, String> cbParams) {
        String newErrorMsg = "[" + errorCode + "]" + originErrorMsg;
        cbParams.put("msg", newErrorMsg);
        return newErrorMsg;
    }
}

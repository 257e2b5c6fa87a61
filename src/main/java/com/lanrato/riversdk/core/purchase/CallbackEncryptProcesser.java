/*
 * Copies orderId from the source parameter map to the destination map, using an empty string when
 * it is missing, so the destination always has the key.
 */
package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.core.net.ParamProcessor;

import java.util.Map;

public class CallbackEncryptProcesser implements ParamProcessor {
    @Override
    public void process(Map<String, String> srcParamsMap, Map<String, String> desParamsMap) {
        String orderId = srcParamsMap.get("orderId");
        if (null == orderId) {
            orderId = "";
        }
        desParamsMap.put("orderId", orderId);
    }

    @Override
    public String getName() {
        return "CallbackEncryptProcesser";
    }
}

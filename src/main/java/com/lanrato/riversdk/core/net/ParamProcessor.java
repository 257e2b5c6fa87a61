package com.lanrato.riversdk.core.net;

import java.util.Map;

/**
 * Adds plain parameters to an encrypted request: DefaultNetEncryptService hands it the original
 * parameters and the outgoing ones after it has packed the original ones into "params".
 */
public interface ParamProcessor {

    /**
     * @param srcParamsMap  the request's original parameters
     * @param desParamsMap  the parameters that are sent; add to this map
     */
    void process(Map<String, String> srcParamsMap, Map<String, String> desParamsMap);

    /**
     * ProcessorRegistry keys processors by its own fixed strings, not by this value.
     */
    String getName();
}

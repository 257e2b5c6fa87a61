package com.lanrato.riversdk.ad;

import java.util.Map;

/**
 * Attribution results of an ad platform: the install conversion data and the deep-link (app open)
 * attribution, each with its failure case.
 */
public interface AdAttributionListener {

    /**
     * Conversion values are Objects; app-open values are Strings.
     */
    void onConversionDataSuccess(Map<String, Object> data);

    void onConversionDataFail(String message);

    void onAppOpenAttribution(Map<String, String> data);

    void onAttributionFailure(String message);
}

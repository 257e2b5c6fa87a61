package com.lanrato.riversdk.core.monitor.interceptor;

/**
 * Filter for network timing reports: a request whose URL it intercepts is not reported.
 */
public interface TrackNetworkInterceptor {

    /**
     * @return true to leave the request with this URL out of the network reports
     */
    boolean intercept(String url);
}

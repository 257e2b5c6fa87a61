package com.lanrato.riversdk.core.net;

/**
 * Implementations return a negative value, such as IpScoreCalculator.UNAVAILABLE, when no RTT
 * could be measured.
 */
public interface RttMeasurer {

    /**
     * 测量请求该 host 时通过该 IP 的往返时间（RTT）.
     *
     * @param host 要请求的主机
     * @param ip   host 对应的 IP 地址
     * @return 返回RTT值，以毫秒为单位
     */
    int measure(String host, String ip);
}

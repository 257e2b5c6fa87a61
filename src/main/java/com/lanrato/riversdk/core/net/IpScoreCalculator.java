/*
 * Measures the round-trip time to an IP for a host by trying a fixed list of strategies, socket
 * connect first and ping second. It returns the first non-negative result.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.dns.speedtest.probe.PingSpeedTest;
import com.lanrato.riversdk.core.net.SocketSpeedTest;

import java.util.ArrayList;
import java.util.List;

/**
 * 依次使用已启用的测速策略测量 IP 的 RTT，
 * 返回第一个有效结果。
 */
public class IpScoreCalculator implements RttMeasurer {
    public static final int UNAVAILABLE = -1;
    private static final String TAG = "SpeedTestManager";
    private final List<SpeedTestStrategy> strategies;

    public IpScoreCalculator() {
        strategies = new ArrayList<>();
        strategies.add(new SocketSpeedTest());
        strategies.add(new PingSpeedTest());
    }

    @Override
    public int measure(String host, String ip) {
        if (strategies.size() == 0) {
            return UNAVAILABLE;
        }

        for (SpeedTestStrategy strategy : strategies) {
            LogHelper.i(TAG, "SpeedTest:" + strategy.getName() + " start! isActivate：" + strategy.isActive());
            if (strategy.isActive()) {
                int rtt = strategy.measure(host, ip);
                LogHelper.i(TAG, "SpeedTest:" + strategy.getName() + " end! host:" + host + " ip:" + ip + " rtt:" + rtt);
                // A value below zero, such as UNAVAILABLE, means that strategy failed and the next
                // one is tried; zero counts as a valid RTT.
                if (rtt > -1) {
                    return rtt;
                }
            }
        }
        // Reached when every active strategy failed or none was active.
        return UNAVAILABLE;
    }
}

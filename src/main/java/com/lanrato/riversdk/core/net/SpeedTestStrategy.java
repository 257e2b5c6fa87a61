package com.lanrato.riversdk.core.net;

/**
 * IpScoreCalculator skips strategies whose isActive returns false.
 */
public abstract class SpeedTestStrategy implements RttMeasurer {

    /**
     * 该策略是否启用.
     *
     * @return 启用时返回 true
     */
    public abstract boolean isActive();

    /**
     * 获取测速策略的名称.
     *
     * @return 返回测速策略的名称字符串。
     */
    public abstract String getName();
}

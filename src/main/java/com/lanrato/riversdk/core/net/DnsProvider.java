package com.lanrato.riversdk.core.net;

import okhttp3.Dns;

/**
 * A DNS source for DnsChain, which asks enabled providers in descending priority order.
 */
public interface DnsProvider extends Dns {

    /**
     * 优先级
     *
     * @return int
     */
    int getPriority();

    /**
     * dns provider 名称
     *
     * @return String
     */
    String getName();

    /**
     * 当前服务是否启用
     *
     * @return true/false
     */
    boolean isEnabled();

}

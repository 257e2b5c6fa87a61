/*
 * Gives DNS providers a shared way to report a successful resolution as a "custom_net_dns"
 * monitoring event tagged with the provider name and host.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.net.DnsProvider;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseDnsProvider implements DnsProvider {

    protected void reportDns(String type, String url) {
        Map<String, Object> params = new HashMap<>();

        // 参数
        params.put("dns_service_type", type);
        params.put("url", url);

        // 事件上报
        RiverDataMonitor.getInstance().trackEvent("custom_net_dns", type, params);

    }
}

package com.lanrato.riversdk.core.net;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * In-memory copy of the latest scored connection records, one list per host. Each save replaces
 * the lists of the hosts it contains.
 */
public class IpInfoCache {

    private final Map<String, List<ConnectInfo>> infosByHost = new ConcurrentHashMap<>();

    public void save(List<ConnectInfo> connectInfos) {
        // A null or empty list leaves the cache as it was.
        if (connectInfos == null || connectInfos.isEmpty()) {
            return;
        }
        // Each host's list is built in full before it goes into the shared map.
        Map<String, List<ConnectInfo>> grouped = new HashMap<>();
        for (ConnectInfo info : connectInfos) {
            // Records with no host cannot be keyed and are dropped.
            if (info == null || TextUtils.isEmpty(info.getHostname())) {
                continue;
            }
            List<ConnectInfo> list = grouped.get(info.getHostname());
            if (list == null) {
                list = new ArrayList<>();
                grouped.put(info.getHostname(), list);
            }
            list.add(info);
        }
        // Each saved host's old list is replaced whole. Hosts that are absent from this save keep
        // their old lists.
        infosByHost.putAll(grouped);
    }
}

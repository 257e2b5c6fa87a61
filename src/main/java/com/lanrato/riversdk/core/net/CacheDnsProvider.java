/*
 * Keeps a process-wide in-memory map from host name to resolved addresses with an expiry time,
 * filled through the static save method and read back through lookup. Because the map is static,
 * all instances and all callers of save or clear share the same entries. Expired entries are
 * removed lazily, when a lookup touches them.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.dns.model.CacheEntry;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CacheDnsProvider extends BaseDnsProvider {

    private static final String TAG = "CacheDNS";

    private static final ConcurrentHashMap<String, CacheEntry> CACHE = new ConcurrentHashMap<>();

    /**
     * 缓存map
     */
    public static void save(String host, int ttl, List<InetAddress> addresses) {
        // A null or empty result is ignored, so it never overwrites an entry already cached for
        // the host.
        if (addresses == null || addresses.size() <= 0) {
            return;
        }

        LogHelper.i(TAG, "save(" + host + ") dns result:" + Arrays.toString(addresses.toArray()));

        long timestamp = System.currentTimeMillis();
        // Expiry is the current time plus the TTL in seconds, e.g. a TTL of 90 gives an entry
        // valid for 90,000 ms.
        long expiredTime = timestamp + (ttl * 1000);

        CacheEntry cacheEntry = new CacheEntry(host, expiredTime, addresses);

        // A later save for the same host replaces the earlier entry.
        CACHE.put(host, cacheEntry);
    }

    public static void clear() {
        if (CACHE != null && CACHE.size() > 0) {
            CACHE.clear();
        }
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        List<InetAddress> addresses = getCache(hostname);
        // A miss returns null instead of throwing, and an event is reported only when cached
        // addresses were found.
        if (addresses != null && addresses.size() > 0) {
            reportDns(getName(), hostname);
        }
        return addresses;
    }

    private List<InetAddress> getCache(String host) {
        LogHelper.d(TAG, "getCache host=" + host);
        if (StringUtils.isEmpty(host)) {
            return null;
        }

        CacheEntry cacheEntry = CACHE.get(host);
        if (cacheEntry == null) {
            LogHelper.d(TAG, "getCache not found in cacheMap!");
            return null;
        }

        LogHelper.i(TAG, "getCache result=" + StringUtils.stringify(cacheEntry));

        if (cacheEntry.isExpired()) {
            LogHelper.d(TAG, "getCache memory result is expired!! currTime=" + System.currentTimeMillis() +
                    " expired=" + cacheEntry.getExpiredTime());
            CACHE.remove(host);
            return null;
        }

        if (cacheEntry.getAddresses() != null && cacheEntry.getAddresses().size() > 0) {
            LogHelper.d(TAG, "getCache match in memory result=" + Arrays.toString(cacheEntry.getAddresses().toArray()));
            return cacheEntry.getAddresses();
        }

        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getPriority() {
        // Lowest of the three priorities, so the chain consults the cache only after the local and
        // Google lookups return nothing.
        return 1;
    }

    @Override
    public String getName() {
        return TAG;
    }
}

/*
 * Holds one host's cached addresses together with an absolute expiry time; isExpired compares that
 * time with the clock on each call, so an entry turns stale without anything updating it.
 */
package com.lanrato.riversdk.core.net.dns.model;

import java.net.InetAddress;
import java.util.List;

/**
 * The addresses cached for one host and the moment (epoch milliseconds) they stop being valid.
 */
public class CacheEntry {

    private final String host;
    private final long expiredTime;
    private final List<InetAddress> addresses;

    public CacheEntry(String host, long expiredTime, List<InetAddress> addresses) {
        this.host = host;
        this.expiredTime = expiredTime;
        this.addresses = addresses;
    }

    /**
     * Strictly greater: at exactly expiredTime the entry still counts as valid.
     */
    public boolean isExpired() {
        return System.currentTimeMillis() > expiredTime;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public List<InetAddress> getAddresses() {
        return addresses;
    }

    @Override
    public String toString() {
        return "CacheEntry{host=" + host + ", expiredTime=" + expiredTime + ", addresses=" + addresses + '}';
    }
}

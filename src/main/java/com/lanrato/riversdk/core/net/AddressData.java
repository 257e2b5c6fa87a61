/*
 * Mutable holder for one host-to-IP record; every field starts at null or zero and changes only
 * through its own setter, and no method checks or derives one field from another.
 */
package com.lanrato.riversdk.core.net;

/**
 * A resolved address of a host with its TTL, as the deprecated ADDRESS_DATA table keeps it.
 */
public class AddressData {

    private String hostname;
    private String ip;
    private String netSp;
    /**
     * Kept exactly as given: nothing here computes expiredTime from ttl and timestamp, so a caller
     * that sets one must set the others too.
     */
    private int ttl;
    private long expiredTime;
    private long timestamp;

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getNetSp() {
        return netSp;
    }

    public void setNetSp(String netSp) {
        this.netSp = netSp;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public long getExpiredTime() {
        return expiredTime;
    }

    public void setExpiredTime(long expiredTime) {
        this.expiredTime = expiredTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        // Fields that are unset print as null or 0, so a partly filled record can still be logged.
        return "AddressData{hostname=" + hostname + ", ip=" + ip + ", netSp=" + netSp + ", ttl=" + ttl
                + ", expiredTime=" + expiredTime + ", timestamp=" + timestamp + '}';
    }
}

/*
 * Mutable record of one day's connection statistics and score for a host and IP; it counts nothing
 * itself, so callers set each value. Two sets of accessors reach the same fields, so a value
 * written under one name is read back under the other. For example, setFailCount(2) makes
 * getErrorCount() return 2, and setHost("a") makes getHostname() return "a".
 */
package com.lanrato.riversdk.core.net;

import android.text.TextUtils;

/**
 * One day's connection record for a host and one of its IPs: how often connecting worked or
 * failed, when it last did, and the score DnsManager gives the IP. Stored in IP_CONNECT_INFO.
 */
public class ConnectInfo {

    private String hostname;
    private String ip;
    private String netSp;
    private int rtt;
    private int succCount;
    private int errorCount;
    private long lastSuccTime;
    private long lastFailTime;
    private long timestamp;
    /**
     * Day of the record, as DnsManager formats it (yyyy_MM_dd).
     */
    private String date;
    /**
     * Stays 0 until setScore is called; nothing in this class derives it from the counts or times.
     */
    private int score;

    /**
     * A record needs a host, an IP and a day, the key it is stored under.
     */
    public boolean isValid() {
        // TextUtils.isEmpty treats null and "" alike, so a record with any of the three unset or
        // empty is invalid. netSp, counts and times are not checked, so a record whose counts are
        // all zero still passes.
        return !TextUtils.isEmpty(hostname) && !TextUtils.isEmpty(ip) && !TextUtils.isEmpty(date);
    }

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

    public int getRtt() {
        return rtt;
    }

    public void setRtt(int rtt) {
        this.rtt = rtt;
    }

    public int getSuccCount() {
        return succCount;
    }

    public void setSuccCount(int succCount) {
        this.succCount = succCount;
    }

    public int getErrorCount() {
        return errorCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public long getLastSuccTime() {
        return lastSuccTime;
    }

    public void setLastSuccTime(long lastSuccTime) {
        this.lastSuccTime = lastSuccTime;
    }

    public long getLastFailTime() {
        return lastFailTime;
    }

    public void setLastFailTime(long lastFailTime) {
        this.lastFailTime = lastFailTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    // DnsManager's names for the same fields.

    public String getHost() {
        return hostname;
    }

    public void setHost(String host) {
        this.hostname = host;
    }

    /**
     * Writes timestamp; there is no getTime, so read it back with getTimestamp.
     */
    public void setTime(long time) {
        this.timestamp = time;
    }

    public int getSuccessCount() {
        return succCount;
    }

    public void setSuccessCount(int successCount) {
        this.succCount = successCount;
    }

    /**
     * There is no getLastSuccessTime; read the value with getLastSuccTime.
     */
    public void setLastSuccessTime(long lastSuccessTime) {
        this.lastSuccTime = lastSuccessTime;
    }

    /**
     * Reads the same errorCount that setErrorCount and setFailCount write.
     */
    public int getFailCount() {
        return errorCount;
    }

    public void setFailCount(int failCount) {
        this.errorCount = failCount;
    }

    @Override
    public String toString() {
        return "ConnectInfo{" +
                "hostname=" + hostname +
                ", ip=" + ip +
                ", netSp=" + netSp +
                ", rtt=" + rtt +
                ", succCount=" + succCount +
                ", errorCount=" + errorCount +
                ", lastSuccTime=" + lastSuccTime +
                ", lastFailTime=" + lastFailTime +
                ", timestamp=" + timestamp +
                ", date=" + date +
                ", score=" + score +
                '}';
    }
}

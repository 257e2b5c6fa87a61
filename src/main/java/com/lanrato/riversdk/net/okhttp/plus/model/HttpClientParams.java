/*
 * Holds the settings an HTTP client is built from: three timeouts defaulting to 15, 30 and 30, two
 * flags, a DNS and two interceptor lists. The scalar setters store values as given with no range
 * check, while the interceptor methods are synchronized so the lists can be filled and read from
 * different threads.
 */
package com.lanrato.riversdk.net.okhttp.plus.model;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dns;
import okhttp3.Interceptor;

/**
 * Settings an HttpClientHolder builds its OkHttpClient from: timeouts in seconds, the DNS, and the
 * application and network interceptors in the order they were added.
 */
public class HttpClientParams {
    private int connectTimeout = 15;
    private int readTimeout = 30;
    private int writeTimeout = 30;
    private boolean cookie;
    private boolean debug;
    private Dns dns;
    /**
     * Kept in the order added; callers only ever get array copies, so they cannot change these
     * lists.
     */
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final List<Interceptor> networkInterceptors = new ArrayList<>();

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int seconds) {
        this.connectTimeout = seconds;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int seconds) {
        this.readTimeout = seconds;
    }

    public int getWriteTimeout() {
        return writeTimeout;
    }

    public void setWriteTimeout(int seconds) {
        this.writeTimeout = seconds;
    }

    public boolean isCookie() {
        return cookie;
    }

    public void setCookie(boolean cookie) {
        this.cookie = cookie;
    }

    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public Dns getDns() {
        return dns;
    }

    public void setDns(Dns dns) {
        this.dns = dns;
    }

    /** Null entries are skipped. */
    public synchronized void addInterceptors(Interceptor... added) {
        addAll(interceptors, added);
    }

    public synchronized void addNetworkInterceptors(Interceptor... added) {
        addAll(networkInterceptors, added);
    }

    /**
     * Builds a new array on each call, so later adds do not show up in an array already handed
     * out; an empty list gives an empty array.
     */
    public synchronized Interceptor[] getInterceptors() {
        return interceptors.toArray(new Interceptor[0]);
    }

    public synchronized Interceptor[] getNetworkInterceptors() {
        return networkInterceptors.toArray(new Interceptor[0]);
    }

    /**
     * A null array adds nothing; a mixed array such as {a, null, b} adds a and then b.
     */
    private static void addAll(List<Interceptor> list, Interceptor[] added) {
        if (added == null) {
            return;
        }
        for (Interceptor interceptor : added) {
            if (interceptor != null) {
                list.add(interceptor);
            }
        }
    }
}

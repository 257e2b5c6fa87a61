package com.lanrato.riversdk.core.webveiew.model;

/**
 * One static web resource (script, style, image ...) that web views may load from the local
 * cache instead of the network.
 */
public class CacheEntry {
    /**
     * The resource's address; the preloader skips a null or empty one.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return "CacheEntry{url=" + url + "}";
    }
}

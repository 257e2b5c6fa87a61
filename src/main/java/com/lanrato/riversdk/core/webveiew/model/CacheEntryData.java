package com.lanrato.riversdk.core.webveiew.model;

import java.util.List;

/**
 * The web cache configuration the server returns ("webview_op/pull" data): whether preloading is
 * on (preload 1), its version (a new version drops the old cache), the pages to preload and the
 * static resources to cache.
 */
public class CacheEntryData {
    private int preload;
    /**
     * Null or empty keeps the existing cache; any other value that differs from the last one
     * clears it before downloading.
     */
    private String version;
    private List<String> htmls;
    private List<CacheEntry> lists;

    public int getPreload() {
        return preload;
    }

    public String getVersion() {
        return version;
    }

    public List<String> getHtmls() {
        return htmls;
    }

    public void setHtmls(List<String> htmls) {
        this.htmls = htmls;
    }

    public List<CacheEntry> getLists() {
        return lists;
    }
}

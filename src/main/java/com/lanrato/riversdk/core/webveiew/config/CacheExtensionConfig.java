package com.lanrato.riversdk.core.webveiew.config;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The file extensions of static resources that web views may serve from the cache, with their
 * MIME types.
 */
public class CacheExtensionConfig {

    private final Map<String, String> mimeTypes = new HashMap<>();

    public CacheExtensionConfig() {
        mimeTypes.put("html", "text/html");
        mimeTypes.put("htm", "text/html");
        mimeTypes.put("js", "application/javascript");
        mimeTypes.put("css", "text/css");
        mimeTypes.put("json", "application/json");
        mimeTypes.put("png", "image/png");
        mimeTypes.put("jpg", "image/jpeg");
        mimeTypes.put("jpeg", "image/jpeg");
        mimeTypes.put("gif", "image/gif");
        mimeTypes.put("webp", "image/webp");
        mimeTypes.put("svg", "image/svg+xml");
        mimeTypes.put("ico", "image/x-icon");
        mimeTypes.put("woff", "font/woff");
        mimeTypes.put("woff2", "font/woff2");
        // Keys are lowercase; lookups lowercase the extension too.
        mimeTypes.put("ttf", "font/ttf");
    }

    public boolean canCache(String extension) {
        // Lowercased with Locale.US so matching does not change with the device language; "PNG"
        // matches "png". A null extension is never cacheable.
        return extension != null && mimeTypes.containsKey(extension.toLowerCase(Locale.US));
    }

    /**
     * The MIME type of the extension, or null when it is not a cacheable one.
     */
    public String getMimeType(String extension) {
        return extension == null ? null : mimeTypes.get(extension.toLowerCase(Locale.US));
    }
}

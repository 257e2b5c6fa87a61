package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.webveiew.config.CacheExtensionConfig;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves web view requests from local copies: files bundled under the asset dir first, then files
 * the cache manager downloaded into the cache path. Pages are served only when they are in the
 * html list, other resources when their extension is a cacheable one. The SDK flavour subclass
 * says where the list of resources comes from; a failed list or closeIntercept() turns serving
 * off, and everything then goes to the network.
 */
public abstract class WebViewCacheInterceptor {
    public static final String TAG = "WebViewCacheInterceptor";

    protected final Context mContext;
    private final String assetDir;
    private final String cachePath;
    private final CacheExtensionConfig extensionConfig;
    /**
     * A concurrent set because web views read it from their request threads while setHtmlList may
     * refill it. During a refill, pages may briefly go to the network.
     */
    private final Set<String> htmlKeys = ConcurrentHashMap.newKeySet();
    /**
     * Volatile so closeIntercept() takes effect on the request threads at once.
     */
    private volatile boolean intercept = true;

    /**
     * Settings of an interceptor: context, asset dir, cache path and cacheable extensions.
     */
    public static class Builder {
        private final Context context;
        private String assetDir;
        private String cachePath;
        private CacheExtensionConfig cacheExtensionConfig;

        public Builder(Context context) {
            // Keeps the application context, so the interceptor, which lives for the whole
            // process, never holds an activity.
            this.context = context.getApplicationContext();
        }

        public Builder setAssetDir(String assetDir) {
            this.assetDir = assetDir;
            return this;
        }

        public Builder setCachePath(String cachePath) {
            this.cachePath = cachePath;
            return this;
        }

        public Builder setCacheExtensionConfig(CacheExtensionConfig cacheExtensionConfig) {
            this.cacheExtensionConfig = cacheExtensionConfig;
            return this;
        }
    }

    public WebViewCacheInterceptor(Builder builder) {
        mContext = builder.context;
        assetDir = builder.assetDir;
        // With no cache path given, files go to <app cache dir>/webview.
        cachePath = TextUtils.isEmpty(builder.cachePath)
                ? mContext.getCacheDir().getAbsolutePath() + File.separator + "webview" : builder.cachePath;
        extensionConfig = builder.cacheExtensionConfig != null ? builder.cacheExtensionConfig : new CacheExtensionConfig();
    }

    /**
     * Fetches the pages and resources to cache; success must start the preload.
     */
    public abstract void getStaticResourceList(ResultCallback<CacheEntryData> callback);

    public void closeIntercept() {
        intercept = false;
    }

    public boolean isIntercept() {
        return intercept;
    }

    /**
     * The pages that may be served from the cache (absolute URLs).
     */
    public void setHtmlList(List<String> htmls) {
        htmlKeys.clear();
        if (htmls != null) {
            for (String html : htmls) {
                // Stored without query or fragment, the same way interceptRequest looks them up.
                htmlKeys.add(toKey(html));
            }
        }
    }

    public String getCachePath() {
        return cachePath;
    }

    /**
     * Where the cached copy of a URL lives; the query and fragment do not count.
     */
    public File getCacheFile(String url) {
        // The file name is EncryptUtils.encrypt of the key. Code that writes the cache must name
        // files through this method or lookups will miss. URLs differing only in query share one
        // file.
        return new File(cachePath, EncryptUtils.encrypt(toKey(url)));
    }

    /**
     * A local response for the URL, or null to let the web view load it from the network.
     */
    public WebResourceResponse interceptRequest(String url) {
        // The "http" prefix admits both http and https; any other scheme goes to the network.
        if (!intercept || url == null || !url.startsWith("http")) {
            return null;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath() == null ? "" : uri.getPath();
        String mimeType;
        // Pages in the html list are served as text/html whatever their extension. Anything else
        // must have a cacheable extension.
        if (htmlKeys.contains(toKey(url))) {
            mimeType = "text/html";
        } else {
            int dot = path.lastIndexOf('.');
            // Only the part after the last dot of the path counts. "/a.b/c" yields "b/c" and
            // "/file." yields "", both rejected by canCache.
            String extension = dot >= 0 ? path.substring(dot + 1) : null;
            if (!extensionConfig.canCache(extension)) {
                return null;
            }
            mimeType = extensionConfig.getMimeType(extension);
        }
        // The asset is looked up by path alone, so the same path on any host gets the same bundled
        // file. A bundled file wins over a downloaded one.
        InputStream in = openAsset(path);
        if (in == null) {
            File file = getCacheFile(url);
            // A missing cache file is not an error; the request simply goes to the network.
            if (!file.isFile()) {
                return null;
            }
            try {
                in = new FileInputStream(file);
            } catch (IOException e) {
                LogHelper.w(TAG, "open cache file failed " + file + " " + e);
                return null;
            }
        }
        LogHelper.d(TAG, "serve from cache url=" + url);
        // The stream is handed to the web view, which reads and closes it.
        return new WebResourceResponse(mimeType, "UTF-8", in);
    }

    private InputStream openAsset(String path) {
        if (TextUtils.isEmpty(assetDir) || TextUtils.isEmpty(path)) {
            return null;
        }
        // Example: assetDir "web" and path "/js/app.js" open the asset "web/js/app.js".
        String assetPath = assetDir + (path.startsWith("/") ? path : "/" + path);
        try {
            return mContext.getAssets().open(assetPath);
        } catch (IOException e) {
            // An asset that is not bundled yields null, so the lookup falls through to the cache
            // dir.
            return null;
        }
    }

    private static String toKey(String url) {
        if (url == null) {
            return "";
        }
        int end = url.length();
        int query = url.indexOf('?');
        int fragment = url.indexOf('#');
        if (query >= 0) {
            end = Math.min(end, query);
        }
        if (fragment >= 0) {
            end = Math.min(end, fragment);
        }
        return url.substring(0, end);
    }
}

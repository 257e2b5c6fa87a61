/*
 * Downloads the pages and resources named by a cache configuration onto disk, on a background
 * thread and one URL at a time, into the directory where the interceptor looks for them.
 * startPreload resolves the interceptor and its cache directory. It empties that directory when
 * the configuration's version differs from the one saved in preferences. It then calls download
 * for each non-empty URL. download skips files already on disk and writes each new one through a
 * temporary file. The singleton holds one OkHttpClient, which all downloads share.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import android.content.Context;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads the pages and static resources of the web cache configuration into the interceptor's
 * cache path, in the background, so web views can load them locally. Files already there are kept
 * until the configuration's version changes.
 */
public class WebViewCacheManager {
    public static final String TAG = "WebViewCacheManager";
    private static final String SP_NAME = "RIVERSDK_WEBVIEW_CACHE_SP_STORAGE";

    /**
     * volatile is needed by the double-checked locking in getInstance, so another thread never
     * sees a half-built instance.
     */
    private static volatile WebViewCacheManager instance;

    private final OkHttpClient client = new OkHttpClient();

    private WebViewCacheManager() {
    }

    public static WebViewCacheManager getInstance() {
        if (instance == null) {
            synchronized (WebViewCacheManager.class) {
                // The second check inside the lock stops two threads that both passed the first
                // check from each constructing an instance.
                if (instance == null) {
                    instance = new WebViewCacheManager();
                }
            }
        }
        return instance;
    }

    public void startPreload(Context context, final CacheEntryData data) {
        final WebViewCacheInterceptor interceptor = WebViewCacheInterceptorInst.getInstance().getInterceptor();
        // When either is missing, nothing is scheduled and the cache directory is left untouched.
        if (interceptor == null || data == null) {
            LogHelper.w(TAG, "startPreload skipped, interceptor=" + interceptor + " data=" + data);
            return;
        }
        // The runnable outlives this call, so it holds the application context rather than the
        // caller's context.
        final Context appContext = context.getApplicationContext();
        ExecutorUtils.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(interceptor.getCachePath());
                String version = data.getVersion();
                String oldVersion = PrefsUtils.getString(appContext, SP_NAME, PrefKeys.RESOURCE_VERSION, "");
                // Only a non-empty version that differs from the saved one clears the cache. For
                // example, saved "3" and configuration "4" clears the files and stores "4". A
                // configuration with no version keeps the existing files.
                if (!TextUtils.isEmpty(version) && !version.equals(oldVersion)) {
                    clearDir(dir);
                    PrefsUtils.putString(appContext, SP_NAME, PrefKeys.RESOURCE_VERSION, version);
                }
                // This runs after the clearing, so the directory is created when it is missing. If
                // it cannot be created, nothing is downloaded.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    LogHelper.w(TAG, "cannot create cache dir " + dir);
                    return;
                }
                List<String> urls = new ArrayList<>();
                if (data.getHtmls() != null) {
                    urls.addAll(data.getHtmls());
                }
                if (data.getLists() != null) {
                    for (CacheEntry entry : data.getLists()) {
                        urls.add(entry.getUrl());
                    }
                }
                // A URL listed twice is fetched once, because the second download call finds the
                // file already present.
                for (String url : urls) {
                    if (!TextUtils.isEmpty(url)) {
                        download(url, interceptor.getCacheFile(url));
                    }
                }
                // The count includes empty URLs and failed downloads.
                LogHelper.i(TAG, "preload finished, " + urls.size() + " urls");
            }
        });
    }

    private void download(String url, File target) {
        // An existing file is never refreshed within a version; only a version change in
        // startPreload removes it.
        if (target.isFile()) {
            return;
        }
        // The body is written beside the target and renamed at the end. An interrupted download
        // therefore never leaves a partial file that the isFile check would take as complete.
        File temp = new File(target.getPath() + ".tmp");
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                LogHelper.w(TAG, "preload " + url + " failed, http " + response.code());
                return;
            }
            try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // renameTo reports failure by returning false. The leftover temp file is then removed
            // in the finally block.
            if (!temp.renameTo(target)) {
                LogHelper.w(TAG, "cannot store " + target);
            }
        } catch (Exception e) {
            LogHelper.w(TAG, "preload " + url + " failed: " + e);
        } finally {
            if (temp.exists()) {
                temp.delete();
            }
        }
    }

    /**
     * Only entries directly inside dir are deleted. listFiles returns null when dir does not
     * exist.
     */
    private static void clearDir(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}

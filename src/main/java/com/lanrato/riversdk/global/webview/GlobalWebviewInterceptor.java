/*
 * Fetches the web-view cache configuration from the server and acts on it. getStaticResourceList
 * requests the pull endpoint, passes errors and failures through unchanged, and hands a successful
 * JSON body to handleSuccessResult. That method parses it, turns relative page paths into full
 * URLs, and then either switches interception off or registers the page and resource URLs with the
 * tracking monitor and starts preloading. The callback's onSuccess carries code 1 on both success
 * paths.
 */
package com.lanrato.riversdk.global.webview;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.interceptor.TrackNetworkInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheInterceptor;
import com.lanrato.riversdk.core.webveiew.manager.WebViewCacheManager;
import com.lanrato.riversdk.core.webveiew.model.CacheEntry;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.core.webveiew.utils.WebViewRequestUtils;
import com.lanrato.riversdk.global.ServerUrls;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GlobalWebviewInterceptor extends WebViewCacheInterceptor {

    public GlobalWebviewInterceptor(Builder cacheConfig) {
        super(cacheConfig);
    }

    /**
     * Parse failures and a null parse result both report onError with code 0 and return before any
     * state changes.
     */
    private void handleSuccessResult(Context context, JSONObject data, final ResultCallback<CacheEntryData> callback) {
        Gson gson = GsonProvider.getGson();
        final CacheEntryData cacheEntryData;
        try {
            cacheEntryData = gson.fromJson(data.toString(), CacheEntryData.class);
        } catch (Exception e) {
            e.printStackTrace();
            callback.onError(0, e.toString());
            return;
        }
        if (null == cacheEntryData) {
            LogHelper.e(TAG, "cacheEntryData is null!! 'gson.fromJson(data.toString(), CacheEntryData.class)' invoke failed!!!!");
            LogHelper.e(TAG, "cacheEntryData is null!! 'data = " + StringUtils.toSafeString(data));
            callback.onError(0, "unknown error!!");
            return;
        }

        List<String> htmls = cacheEntryData.getHtmls();

        final List<String> processedHtmls = new ArrayList<>();
        for (String html : htmls) {
            StringBuilder builder = new StringBuilder(html);
            // Any entry not starting with http (which also matches https) is treated as a path on
            // the web base URL, and the base's last character is dropped before prepending; for
            // example, base B/ and entry /p.html give B/p.html, without a doubled slash.
            if (!html.startsWith("http")) {
                // 相对路径需要补全域名
                String fullUrl = ServerUrls.getWebBaseUrl();
                builder.insert(0, fullUrl.substring(0, fullUrl.length() - 1));
            }
            LogHelper.d(TAG, "modified html url=" + builder);
            processedHtmls.add(builder.toString());
        }

        // 用转换后的地址替换原列表
        cacheEntryData.setHtmls(processedHtmls);

        // Any preload value other than 1 disables interception and reports success with the
        // processed list, skipping the tracking hook, setHtmlList and the preload.
        if (cacheEntryData.getPreload() != 1) {
            // 预加载功能关闭
            closeIntercept();
            LogHelper.i(TAG, "the preload feature is cloesd.");
            callback.onSuccess(1, cacheEntryData);
            return;
        }

        // The hook answers true when any processed page URL or cache-entry URL contains the
        // tracked URL as a substring; cache entries are read from cacheEntryData on each call.
        RiverDataMonitor.getInstance().addTrackNetworkInterceptor(new TrackNetworkInterceptor() {
            @Override
            public boolean intercept(String url) {
                if (null != processedHtmls) {
                    for (String html : processedHtmls) {
                        if (html.contains(url)) {
                            return true;
                        }
                    }
                }

                if (null != cacheEntryData.getLists()) {
                    for (CacheEntry cacheEntry : cacheEntryData.getLists()) {
                        if (cacheEntry.getUrl().contains(url)) {
                            return true;
                        }
                    }
                }
                return false;
            }
        });

        // The interceptor receives the full URLs, and preloading then starts with the same data,
        // whose html list was already replaced above.
        setHtmlList(processedHtmls);

        WebViewCacheManager.getInstance().startPreload(context, cacheEntryData);
        callback.onSuccess(1, cacheEntryData);
    }

    @Override
    public void getStaticResourceList(final ResultCallback<CacheEntryData> callback) {
        // The endpoint is the API base URL with webview_op/pull appended; mContext is inherited
        // from the superclass.
        WebViewRequestUtils.request(mContext, ServerUrls.getApiBaseUrl() + "webview_op/pull", new ResultCallback<JSONObject>() {

            @Override
            public void onError(int errorCode, String errMsg) {
                callback.onError(errorCode, errMsg);
            }

            @Override
            public void onFailure(int errorCode, String errMsg) {
                callback.onFailure(errorCode, errMsg);
            }

            @Override
            public void onSuccess(int code, JSONObject data) {
                handleSuccessResult(mContext, data, callback);
            }
        });
    }
}

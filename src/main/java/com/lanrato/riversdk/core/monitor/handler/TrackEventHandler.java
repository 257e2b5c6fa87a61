package com.lanrato.riversdk.core.monitor.handler;

import android.content.Context;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.net.NetworkClient;

import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Sends the data monitor's reports to the collect-data host (ps.gif), and keeps the URLs whose
 * network timings and lookups must not be reported: the report URL and its host, so reporting
 * does not report itself, and those added by other modules (e.g. the DNS-over-HTTPS endpoint).
 */
public class TrackEventHandler {

    public static final String TAG = "TrackEventHandler";
    public static final String REPORT_PATH = "ps.gif";

    /**
     * Entries are only ever added, never removed. Copy-on-write lets isBlackListed iterate while
     * another thread adds an entry.
     */
    private static final Set<String> BLACK_LIST = new CopyOnWriteArraySet<>();

    public static void addBlackListUrl(String url) {
        if (StringUtils.isNotEmpty(url)) {
            BLACK_LIST.add(url);
        }
    }

    /**
     * A URL is black-listed when it starts with or contains a listed URL.
     */
    public static boolean isBlackListed(String url) {
        if (url == null) {
            return false;
        }
        for (String item : BLACK_LIST) {
            // This is a plain substring match. For example, a listed host "a.b" also matches any
            // URL or host text that contains "a.b".
            if (url.startsWith(item) || url.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Posts one report; the answer ("result" 1 on success, "msg") is only logged.
     */
    public static void send(Context context, final Map<String, String> params) {
        if (context == null) {
            LogHelper.w(TAG, "send: no context, report dropped: " + params);
            return;
        }
        final String url = ApiPaths.getReportBaseUrl() + REPORT_PATH;
        // Added on every send, before the request starts, so the request's own timing is already
        // filtered. Repeated adds are ignored by the set.
        addBlackListUrl(url);
        // Its host too: the DNS reports name the host looked up, and the report's own lookup
        // must not be reported.
        addBlackListUrl(Uri.parse(url).getHost());
        NetworkClient.getInstance().request(context, url, params, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // A null answer, or a result other than 1, is only logged. The report is not
                // retried.
                if (result == null || result.optInt("result") != 1) {
                    LogHelper.w(TAG, "report refused e1=" + params.get("e1") + " e2=" + params.get("e2")
                            + " msg=" + (result == null ? "" : result.optString("msg")));
                }
            }

            @Override
            public void callbackError(String error) {
                // A failed report is neither stored nor retried.
                LogHelper.w(TAG, "report failed e1=" + params.get("e1") + " e2=" + params.get("e2") + " error=" + error);
            }
        });
    }
}

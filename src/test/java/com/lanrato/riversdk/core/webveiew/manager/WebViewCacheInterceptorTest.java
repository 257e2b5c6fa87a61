/*
 * Checks the web cache the SDK builds at init from the per-product cache config that StandInServer
 * serves. setUp turns preload on, lists one HTML page and one script, and stores that script on
 * the server. The first test waits for both to be cached, then changes the script and lists a
 * stylesheet. It pulls the list again and checks what interceptRequest answers, including that the
 * script was fetched only once. The second test turns preload off and checks that nothing is
 * served or fetched. The field before bounds the request log, so gets counts only requests made
 * during this test.
 */
package com.lanrato.riversdk.core.webveiew.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.webkit.WebResourceResponse;

import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.webveiew.model.CacheEntryData;
import com.lanrato.riversdk.global.webview.GameRun;
import com.lanrato.riversdk.host.StandInServer;
import com.lanrato.riversdk.host.WebEndpoints;

import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The web cache the SDK sets up at init from the server's webview_op/pull config: what it
 * preloads, and what web views then get from it instead of the network.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewCacheInterceptorTest {
    /**
     * The resource host prefix shared by the listed URLs and the URLs asked of the interceptor.
     */
    private static final String RES = "https://gabres.sdkportal.example";
    private StandInServer server;
    private WebEndpoints.CacheConfig config;
    /** Requests the server had before the test. */
    private int before;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Requests from earlier tests stay in the server's log; gets counts from this index
        // onward.
        before = server.received().size();
        config = server.web.cacheConfig(SDKConfig.PRODUCTID);
        config.preload = 1;
        config.htmls.add("/platform/support.html");
        config.resources.add(RES + "/static/app.js");
        server.putFile("gabres", "/static/app.js", "var v = 1;".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() {
        // Clearing the configs keeps this test's cache list from reaching later tests' init.
        server.web.cacheConfigs.clear();
    }

    private static String served(String url) throws Exception {
        WebResourceResponse response = WebViewCacheInterceptorInst.getInstance().interceptRequest(url);
        // Renders a response as "mime body" so it compares in one assert; null means the
        // interceptor left the request to the network.
        return response == null ? null : response.getMimeType() + " " + new String(response.getData().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static boolean cached(String url) {
        WebViewCacheInterceptor interceptor = WebViewCacheInterceptorInst.getInstance().getInterceptor();
        // False until the interceptor exists, so waits on it keep polling instead of failing.
        return interceptor != null && interceptor.getCacheFile(url).isFile();
    }

    private int gets(String path) {
        int count = 0;
        for (StandInServer.Request r : server.received().subList(before, server.received().size())) {
            // Counts only requests whose path equals the given path exactly.
            count += r.path.equals(path) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void servesWhatItCachedAndFetchesWhatIsMissing() throws Exception {
        GameRun.start();
        GameRun.waitFor(() -> cached(RES + "/static/app.js") && cached(RES + "/platform/support.html"));

        // The server's copy changes and a new resource is listed: the next pull keeps the cached
        // copy and fetches only the missing one.
        server.putFile("gabres", "/static/app.js", "var v = 2;".getBytes(StandardCharsets.UTF_8));
        server.putFile("gabres", "/static/app.css", "body {}".getBytes(StandardCharsets.UTF_8));
        config.resources.add(RES + "/static/app.css");
        boolean[] pulled = new boolean[1];
        // Triggers a second pull of the list directly; onSuccess sets the flag that the wait below
        // checks.
        WebViewCacheInterceptorInst.getInstance().getStaticResourceList(new ResultCallback<CacheEntryData>() {
            @Override
            public void onSuccess(int code, CacheEntryData data) {
                pulled[0] = true;
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onError(int code, String msg) {
            }
        });
        GameRun.waitFor(() -> pulled[0] && cached(RES + "/static/app.css"));

        // The "?v=9" query is still answered from the cached app.js, and the body is the first
        // version, "var v = 1;", though the server now holds version 2.
        assertEquals("application/javascript var v = 1;", served(RES + "/static/app.js?v=9"));
        assertEquals("text/css body {}", served(RES + "/static/app.css"));
        // Exactly one GET of app.js in this test: the preload, with none from the second pull or
        // the query variant.
        assertEquals(1, gets("/static/app.js"));
        // The page is served from cache despite its query and fragment; its body is checked only
        // by its text/html type and doctype prefix.
        String page = served(RES + "/platform/support.html?gameId=1001#/mylist");
        assertTrue(page, page.startsWith("text/html <!DOCTYPE html>"));
        // Not cached: the web view loads these from the network.
        assertNull(served(RES + "/static/other.js"));
        assertNull(served(RES + "/platform/passport.html#/home"));
    }

    @Test
    public void aPullThatTurnsPreloadOffStopsServing() throws Exception {
        // Set before start, so the very first pull already turns interception off.
        config.preload = 0;
        GameRun.start();
        // Waits until the interceptor exists and reports isIntercept false.
        GameRun.waitFor(() -> WebViewCacheInterceptorInst.getInstance().getInterceptor() != null
                && !WebViewCacheInterceptorInst.getInstance().getInterceptor().isIntercept());

        assertNull(served(RES + "/static/app.js"));
        // With preload off, the listed script is never downloaded.
        assertEquals(0, gets("/static/app.js"));
    }
}

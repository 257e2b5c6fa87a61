/*
 * Drives NetworkClient requests against routes registered on StandInServer and checks what reaches
 * a NetCallback. Each test fills a one-element outcome array through into(), then await() pumps
 * the Robolectric main looper between short sleeps until that slot is set. The timeout test swaps
 * the client inside NetRequestManager's HttpClientHolder by reflection and puts the original back
 * in a finally block, so later tests get it unchanged.
 */
package com.lanrato.riversdk.core.net;

import static com.lanrato.riversdk.host.StandInServer.json;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.webkit.CookieManager;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.host.StandInServer;
import com.xm5.myapplication.MainActivity;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.net.client.HttpClientHolder;
import okhttp3.OkHttpClient;

/**
 * NetRequestManager's error paths, through NetworkClient against the server stand-in: a server
 * error goes through ProxyNetCallback's retries before the caller hears of it, and a timeout
 * reaches the caller as the r1_sdk_request_timeout text; a cookie the server sets goes back with
 * the next request and to the web pages.
 */
@RunWith(RobolectricTestRunner.class)
public class NetRequestManagerTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs the main looper until the callback hears; the JSON answer, or the error text. */
    private static Object await(Object[] outcome) throws InterruptedException {
        // At most 1000 rounds of 10 ms, about 10 s; if nothing arrives it returns null and the
        // caller's assertion fails.
        for (int i = 0; i < 1000 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }

    private static NetCallback<JSONObject> into(final Object[] outcome) {
        return new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                // Success stores the JSONObject itself, so a caller can tell it from an error by
                // its type, as the cookie test does.
                outcome[0] = result;
            }

            @Override
            public void callbackError(String error) {
                // Errors become a string starting with "error: ", which the retry test checks
                // along with the HTTP status text.
                outcome[0] = "error: " + error;
            }
        };
    }

    @Test
    public void serverErrorIsSentAgainUpToMaxRetryTimesThenReported() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        // Counts every hit; each reply is a 500 with a JSON body.
        server.on("geventsapi", "/test/broken", r -> {
            calls.incrementAndGet();
            r.reply(500, json("result", 0, "msg", "broken"));
        });
        Object[] outcome = new Object[1];

        // A retry count of 2 means one first send plus two repeats, hence the three calls asserted
        // below.
        NetworkClient.getInstance().requestWithRetry(activity, ApiPaths.getBaseUrl() + "test/broken", new HashMap<>(Map.of("a", "1")), 2, into(outcome));

        Object error = await(outcome);
        assertTrue(String.valueOf(error), String.valueOf(error).startsWith("error: ") && String.valueOf(error).contains("HTTP 500"));
        assertEquals(3, calls.get());
    }

    @Test
    public void timeoutIsReportedWithTheTimeoutText() throws Exception {
        server.on("geventsapi", "/test/slow", r -> {
            // Sleeps 2.5 s, longer than the 1 s read timeout set below, so the client gives up
            // first.
            Thread.sleep(2500);
            r.reply(json("result", 1));
        });
        // The SDK's client waits 30 s for an answer; the test's copy of it waits 1 s.
        Field holderField = NetRequestManager.class.getDeclaredField("client");
        holderField.setAccessible(true);
        HttpClientHolder holder = (HttpClientHolder) holderField.get(NetRequestManager.getInstance());
        Field clientField = HttpClientHolder.class.getDeclaredField("client");
        clientField.setAccessible(true);
        OkHttpClient client = holder.getClient();
        // newBuilder keeps the original client's settings and changes only the read timeout.
        clientField.set(holder, client.newBuilder().readTimeout(1, TimeUnit.SECONDS).build());
        Object[] outcome = new Object[1];
        try {
            NetworkClient.getInstance().request(activity, ApiPaths.getBaseUrl() + "test/slow", new HashMap<>(Map.of("a", "1")), into(outcome));
            await(outcome);
        } finally {
            // Restored even when the request or the wait throws, because NetRequestManager is a
            // shared instance and other tests would otherwise see the 1 s timeout.
            clientField.set(holder, client);
        }

        assertEquals("error: " + ResourceUtils.getString(activity, "r1_sdk_request_timeout"), outcome[0]);
    }

    @Test
    public void cookieTheServerSetsIsSentBackAndSharedWithWebPages() throws Exception {
        final String[] cookieSent = new String[2];
        final AtomicInteger calls = new AtomicInteger();
        server.on("geventsapi", "/test/session", r -> {
            // getAndIncrement gives slot 0 to the first request and slot 1 to the second; a third
            // call would overflow the two-slot array.
            cookieSent[calls.getAndIncrement()] = r.headers.getFirst("Cookie");
            r.header("Set-Cookie", "session=s42; Path=/");
            r.reply(json("result", 1));
        });
        String url = ApiPaths.getBaseUrl() + "test/session";

        // Two requests in a row: the first gets the cookie set, the second should carry it.
        for (int i = 0; i < 2; i++) {
            Object[] outcome = new Object[1];
            NetworkClient.getInstance().request(activity, url, new HashMap<>(Map.of("a", "1")), into(outcome));
            assertTrue(await(outcome) instanceof JSONObject);
        }

        // The first request goes out before the server has set any cookie, so it has no Cookie
        // header.
        assertEquals(null, cookieSent[0]);
        assertEquals("session=s42", cookieSent[1]);
        // The web view CookieManager must hold the same cookie for this URL.
        assertEquals("session=s42", CookieManager.getInstance().getCookie(url));
    }
}

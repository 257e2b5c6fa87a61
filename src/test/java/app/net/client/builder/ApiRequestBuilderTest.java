package app.net.client.builder;

import static com.lanrato.riversdk.host.StandInServer.json;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Pair;

import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.host.InitEndpoints;
import com.lanrato.riversdk.host.StandInServer;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.sdk.lib.net.http.client.callback.ParsedCallback;
import app.sdk.lib.net.http.client.parser.StringParser;
import okhttp3.OkHttpClient;

/**
 * The request builders against the server stand-in: the error paths of callback(...) and a
 * multipart upload of log parts.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiRequestBuilderTest {
    private static final String EVENTS = "https://geventsapi.sdkportal.example";
    private StandInServer server;
    private final OkHttpClient client = new OkHttpClient.Builder().readTimeout(500, TimeUnit.MILLISECONDS).build();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
    }

    /** Enqueues the request and runs the main looper until the callback reports; its outcome. */
    private static Object outcome(ApiRequestBuilder<?> builder) throws InterruptedException {
        final Object[] outcome = new Object[1];
        builder.callback(new ParsedCallback<String>(new StringParser()) {
            @Override
            public void onSuccess(int code, String result) {
                outcome[0] = result;
            }

            @Override
            public void onFailure(Throwable e) {
                outcome[0] = e;
            }
        });
        for (int i = 0; i < 200 && outcome[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }

    @Test
    public void serverErrorAndTimeoutReachOnFailure() throws Exception {
        server.on("geventsapi", "/test/broken", r -> r.reply(500, json("result", 0, "msg", "broken")));
        server.on("geventsapi", "/test/slow", r -> {
            Thread.sleep(1500);
            r.reply(json("result", 1));
        });

        Object ok = outcome(new ApiCaller(client).url(EVENTS + "/sdkInit").params(Map.of("gameId", SDKConfig.PRODUCTID)));
        Object broken = outcome(new ApiConverter(client).url(EVENTS + "/test/broken").params(Map.of("a", "1")));
        Object slow = outcome(new ApiConverter(client).url(EVENTS + "/test/slow").params(Map.of("a", "1")));

        assertEquals(1, new JSONObject((String) ok).getInt("result"));
        assertTrue(broken instanceof IOException && ((IOException) broken).getMessage().contains("HTTP 500"));
        assertTrue(String.valueOf(slow), slow instanceof SocketTimeoutException);
    }

    @Test
    public void logUploadSendsItsParts() throws Exception {
        server.init.logRequests.put("device-upload", 1);
        Map<String, String> params = new HashMap<>(Map.of("gameId", SDKConfig.PRODUCTID, "deviceId", "device-upload", "uploadId", ""));
        JSONObject created = new JSONObject(new ApiConverter(client).url(EVENTS + "/sdkInit/createUpload").params(params).execute().body().string());
        JSONObject data = created.getJSONObject("data");
        assertEquals(1, data.getInt("isAllowed"));
        params.put("uploadId", data.getString("uploadId"));
        params.put("token", data.getString("token"));

        File part = File.createTempFile("part", ".zip");
        byte[][] parts = {"first part ".getBytes(), "last part".getBytes()};
        for (int i = 0; i < parts.length; i++) {
            Files.write(part.toPath(), parts[i]);
            params.put("partNumber", String.valueOf(i + 1));
            params.put("isLast", i == parts.length - 1 ? "1" : "0");
            params.put("size", String.valueOf(parts[i].length));
            String answer = new ApiStreamer(client).url("https://logcenter.example/sdkLog/uploadPart")
                    .file(new Pair<>("body", part)).params(params).execute().body().string();
            assertEquals(i + 1, new JSONObject(answer).getJSONObject("data").getInt("part"));
        }

        String resumed = new ApiCaller(client).url("https://logcenter.example/sdkLog/resumeUpload").params(params).execute().body().string();
        assertEquals("1,2", new JSONObject(resumed).getJSONObject("data").getString("parts"));
        InitEndpoints.Upload upload = server.init.uploads.get(data.getString("uploadId"));
        assertArrayEquals("first part last part".getBytes(), upload.file);
        params.put("token", "stale");
        String refused = new ApiStreamer(client).url("https://logcenter.example/sdkLog/uploadPart")
                .file(new Pair<>("body", part)).params(params).execute().body().string();
        assertEquals(InitEndpoints.TOKEN_INVALID, new JSONObject(refused).getInt("code"));
    }
}

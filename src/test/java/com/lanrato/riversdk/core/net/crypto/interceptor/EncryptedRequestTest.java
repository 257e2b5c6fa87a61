/*
 * Sends form parameters through the NetworkClient singleton to StandInServer and checks both what
 * arrived there and the answer the callback received. A URL registered with NetRequestConfig must
 * arrive encrypted, with its parameters still readable by the server and its answer parsed into
 * JSON. An unregistered URL must arrive as a plain form. The post helper polls the main looper
 * because the callback is delivered there.
 */
package com.lanrato.riversdk.core.net.crypto.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.net.NetRequestConfig;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.host.StandInServer;
import com.xm5.myapplication.MainActivity;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * A request through NetworkClient (NetRequestManager's client, with EncryptInterceptor and
 * DecryptInterceptor over DefaultNetEncryptService and DefaultNetDecryptService) against the
 * server stand-in: a URL registered with NetRequestConfig goes signed and encrypted and its answer
 * is opened; any other goes as a plain form.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedRequestTest {
    private StandInServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Posts through NetworkClient; the JSON answer, or the error text. */
    private Object post(String url, Map<String, String> params) throws InterruptedException {
        // A one-element array, because the anonymous callback can only capture an effectively
        // final local but must still hand back its result.
        final Object[] outcome = new Object[1];
        NetworkClient.getInstance().request(activity, url, params, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                outcome[0] = result;
            }

            @Override
            public void callbackError(String error) {
                // An error is returned as text, so casting it to JSONObject in a test fails right
                // away.
                outcome[0] = "error: " + error;
            }
        });
        // Up to 500 rounds of 10 ms, about 5 s. On timeout the result is null and the test fails
        // when it reads the answer.
        for (int i = 0; i < 500 && outcome[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }

    @Test
    public void registeredUrlGoesSignedAndEncryptedAndItsAnswerIsOpened() throws Exception {
        String url = ApiPaths.getBaseUrl() + "sdkInit";
        // Registering the URL switches this request to the signed, encrypted path.
        NetRequestConfig.registerUrl(url);
        // Makes the server's init answer carry an SDK_LOG upload for this device id, which the
        // test follows back through uploadId.
        server.init.logRequests.put("device-signed", 64);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameId", SDKConfig.PRODUCTID);
        params.put("deviceId", "device-signed");
        // A space, &, =, + and a non-ASCII character check that encoding and decryption return the
        // value unchanged.
        params.put("note", "a b&c=d+\u00e9");

        JSONObject answer = (JSONObject) post(url, params);

        assertEquals(1, answer.getInt("result"));
        String uploadId = answer.getJSONObject("data").getJSONObject("SDK_LOG").getJSONObject("data").getString("uploadId");
        assertEquals("device-signed", server.init.uploads.get(uploadId).deviceId);
        // The last request the server saw for this host and path, already decrypted so its
        // parameters can be read.
        StandInServer.Request seen = server.last("geventsapi", "/sdkInit");
        assertTrue(seen.isEncrypted());
        assertEquals("a b&c=d+\u00e9", seen.param("note"));
        // The raw body must not contain the device id in plain text.
        assertFalse(new String(seen.body, StandardCharsets.UTF_8).contains("device-signed"));
    }

    @Test
    public void unregisteredUrlGoesAsAPlainForm() throws Exception {
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameId", SDKConfig.PRODUCTID);
        params.put("serverId", "s1");
        params.put("roleId", "plain-role");

        // This URL is never registered, so it takes the plain form path.
        JSONObject answer = (JSONObject) post(ApiPaths.getBaseUrl() + "sdkInit/enterServer", params);

        assertEquals(1, answer.getInt("result"));
        StandInServer.Request seen = server.last("geventsapi", "/sdkInit/enterServer");
        assertFalse(seen.isEncrypted());
        // The form pair appears as is in the body.
        assertTrue(new String(seen.body, StandardCharsets.UTF_8).contains("roleId=plain-role"));
    }
}

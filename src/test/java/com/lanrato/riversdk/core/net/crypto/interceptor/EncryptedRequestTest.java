package com.lanrato.riversdk.core.net.crypto.interceptor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.core.config.SDKConfig;
import com.lanrato.riversdk.core.net.AesCodec;
import com.lanrato.riversdk.core.net.NetDecryptService;
import com.lanrato.riversdk.core.net.NetEncryptService;
import com.lanrato.riversdk.host.StandInServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.net.client.builder.ApiConverter;
import okhttp3.OkHttpClient;

/**
 * A signed request goes out through EncryptInterceptor and its answer comes back through
 * DecryptInterceptor, against the server stand-in. DefaultNetEncryptService and
 * DefaultNetDecryptService are not in the build yet (they need SdkInformation), so the services
 * here do what they do, with SDKConfig's values.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptedRequestTest {
    private static final String URL = "https://geventsapi.sdkportal.example/sdkInit";
    private static final String KEY = SDKConfig.SECRETKEY.substring(0, 16);

    /** DefaultNetEncryptService.encrypt, signing with signSecret. */
    private static NetEncryptService encryptService(final String signSecret) {
        return (url, host, path, method, params) -> {
            StringBuilder text = new StringBuilder();
            for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
                text.append(e.getKey()).append('=').append(URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8)).append('&');
            }
            text.deleteCharAt(text.length() - 1).append(signSecret);
            params.put("paramSign", EncryptUtils.hash(text.toString()));
            Map<String, String> sent = new HashMap<>();
            sent.put("packageName", "0");
            sent.put("gameId", SDKConfig.PRODUCTID);
            sent.put("apiSecretVersion", "2.0");
            byte[] sealed = AesCodec.encrypt(new JSONObject(params).toString().getBytes(StandardCharsets.UTF_8), KEY);
            sent.put("params", new String(AesCodec.base64Encode(sealed), StandardCharsets.UTF_8));
            return sent;
        };
    }

    /** DefaultNetDecryptService.decrypt. */
    private static final NetDecryptService DECRYPT = (url, host, path, method, body) -> {
        try {
            byte[] sealed = AesCodec.base64Decode(new JSONObject(body).getString("params").getBytes(StandardCharsets.UTF_8));
            return new String(AesCodec.decrypt(sealed, KEY), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return body;
        }
    };

    private static JSONObject post(String signSecret, Map<String, String> params) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new EncryptInterceptor(encryptService(signSecret)))
                .addInterceptor(new DecryptInterceptor(DECRYPT))
                .build();
        return new JSONObject(new ApiConverter(client).url(URL).params(params).execute().body().string());
    }

    @Test
    public void signedRequestIsOpenedByTheServerAndItsAnswerByTheClient() throws Exception {
        StandInServer server = StandInServer.start();
        server.init.logRequests.put("device-signed", 64);
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameId", SDKConfig.PRODUCTID);
        params.put("deviceId", "device-signed");
        params.put("note", "a b&c=d+\u00e9");

        JSONObject answer = post(SDKConfig.SECRETKEY, params);

        assertEquals(1, answer.getInt("result"));
        String uploadId = answer.getJSONObject("data").getJSONObject("SDK_LOG").getJSONObject("data").getString("uploadId");
        assertEquals("device-signed", server.init.uploads.get(uploadId).deviceId);
        StandInServer.Request seen = server.last("geventsapi", "/sdkInit");
        assertTrue(seen.isEncrypted());
        assertEquals("a b&c=d+\u00e9", seen.param("note"));
        assertFalse(new String(seen.body, StandardCharsets.UTF_8).contains("device-signed"));
    }

    @Test
    public void wrongSignIsRefused() throws Exception {
        StandInServer.start();
        Map<String, String> params = new LinkedHashMap<>();
        params.put("gameId", SDKConfig.PRODUCTID);

        JSONObject answer = post("another0secret0key0", params);

        assertEquals(0, answer.getInt("result"));
        assertEquals("paramSign error", answer.getString("msg"));
    }
}

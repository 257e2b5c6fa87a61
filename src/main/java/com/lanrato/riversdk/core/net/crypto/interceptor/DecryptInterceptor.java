package com.lanrato.riversdk.core.net.crypto.interceptor;

import com.lanrato.riversdk.core.net.NetDecryptService;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * OkHttp interceptor that passes each textual response body through a NetDecryptService, with the
 * request's full URL, host, path (starting with "/") and method, and hands on what the service
 * returns. HEAD answers and binary bodies (downloads, images, archives) pass untouched.
 */
public class DecryptInterceptor implements Interceptor {

    public static final String TAG = "DecryptInterceptor";

    private final NetDecryptService decryptService;

    public DecryptInterceptor(NetDecryptService decryptService) {
        this.decryptService = decryptService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);

        ResponseBody body = response.body();
        // HEAD answers have no body. Binary bodies are never read into memory here, so large
        // downloads are untouched.
        if (decryptService == null || body == null || "HEAD".equalsIgnoreCase(request.method())
                || !isText(body.contentType())) {
            return response;
        }

        MediaType contentType = body.contentType();
        // The charset comes from Content-Type, else UTF-8. The same charset encodes the result
        // back.
        Charset charset = contentType == null ? StandardCharsets.UTF_8 : contentType.charset(StandardCharsets.UTF_8);
        // bytes() reads the whole body and closes it, so every path below must set a new body.
        byte[] bytes = body.bytes();
        String text = new String(bytes, charset);

        HttpUrl url = request.url();
        String decrypted = decryptService.decrypt(url.toString(), url.host(), url.encodedPath(), request.method(), text);
        if (decrypted == null || decrypted.equals(text)) {
            // Unchanged: the original bytes go on, so Content-Length still holds.
            return response.newBuilder().body(ResponseBody.create(contentType, bytes)).build();
        }

        // The length can change, so the old Content-Length is removed and the new body carries its
        // own length.
        byte[] decryptedBytes = decrypted.getBytes(charset);
        return response.newBuilder()
                .removeHeader("Content-Length")
                .body(ResponseBody.create(contentType, decryptedBytes))
                .build();
    }

    /**
     * A missing type counts as text; otherwise text/*, JSON, XML, JavaScript and form bodies do.
     */
    private static boolean isText(MediaType contentType) {
        if (contentType == null) {
            return true;
        }
        if ("text".equalsIgnoreCase(contentType.type())) {
            return true;
        }
        // Substring match: for example, application/problem+json and application/vnd.api+json both
        // count as text.
        String subtype = contentType.subtype().toLowerCase();
        return subtype.contains("json") || subtype.contains("xml") || subtype.contains("javascript")
                || subtype.contains("x-www-form-urlencoded");
    }
}

package com.lanrato.riversdk.core.net.crypto.interceptor;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.net.NetEncryptService;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp interceptor that hands each form request's parameters to a NetEncryptService and sends
 * the parameters it returns instead. The service is given the full URL, host, path (starting with
 * "/") and method. Requests without a form body (GET, multipart uploads) go out unchanged.
 */
public class EncryptInterceptor implements Interceptor {

    public static final String TAG = "EncryptInterceptor";

    private final NetEncryptService encryptService;

    public EncryptInterceptor(NetEncryptService encryptService) {
        this.encryptService = encryptService;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // With no service set, nothing is encrypted.
        if (encryptService == null || !(request.body() instanceof FormBody)) {
            return chain.proceed(request);
        }

        FormBody formBody = (FormBody) request.body();
        // LinkedHashMap keeps the form order. A repeated name keeps only its last value, so
        // duplicate fields collapse to one.
        Map<String, String> params = new LinkedHashMap<>();
        for (int i = 0; i < formBody.size(); i++) {
            params.put(formBody.name(i), formBody.value(i));
        }

        HttpUrl url = request.url();
        Map<String, String> sentParams = encryptService.encrypt(url.toString(), url.host(), url.encodedPath(),
                request.method(), params);
        if (sentParams == null) {
            LogHelper.w(TAG, "encrypt returned nothing, sending the original body url=" + url);
            return chain.proceed(request);
        }

        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : sentParams.entrySet()) {
            // Entries with a null key or value are dropped rather than sent.
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        // Method, URL and headers stay as they were. Only the body is replaced.
        Request encrypted = request.newBuilder()
                .method(request.method(), builder.build())
                .build();
        return chain.proceed(encrypted);
    }
}

/*
 * OkHttp interceptor that, after each request completes, reports the host, connected IP, URL and
 * whether the response was successful to DnsManager.
 */
package com.lanrato.riversdk.core.net;

import com.lanrato.riversdk.core.net.DnsManager;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RequestRecordInterceptor implements Interceptor {
    private static final String TAG = "ReqRecordInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl httpUrl = request.url();
        String host = httpUrl.host();
        String url = httpUrl.url().toString();
        String ip = "";
        try {
            // If the IP can't be read, for example when the chain has no connection, the error is
            // printed and an empty IP is reported.
            ip = chain.connection().route().socketAddress().getAddress().getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // An IOException from proceed propagates, and nothing is recorded for that request.
        Response resp = chain.proceed(request);

        // 记录该 IP 的请求结果
        DnsManager.getInstance().recordConnectResult(host, ip, url, resp.isSuccessful());

        return resp;
    }
}

/*
 * Logs each HTTP exchange through LogHelper when the level is BODY, and passes requests straight
 * on at NONE. For the request it logs the request line, the headers and a text body copied into a
 * scratch buffer. For the response it logs the status, the time taken, the headers and a text body
 * read fully into the response source's own buffer. isText and the Content-Encoding check decide
 * which bodies are printed.
 */
package com.lanrato.riversdk.net.okhttp.plus.logging;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.Connection;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

/**
 * Logs each request and response through LogHelper. At BODY level it logs the request and status
 * lines, the headers and the bodies; bodies that are not text (multipart uploads, files) or that are
 * content-encoded are left out, so a download is never buffered just for the log.
 */
public class HttpLoggingInterceptor implements Interceptor {
    public static final String TAG = "HttpLoggingInterceptor";

    public enum Level {
        /** Logs nothing. */
        NONE,
        /** Logs request and response lines, headers and text bodies. */
        BODY
    }

    /**
     * volatile, so a level set on one thread is seen by the next intercept on any thread.
     */
    private volatile Level level = Level.NONE;

    public void setLevel(Level level) {
        // A null level turns logging off.
        this.level = level == null ? Level.NONE : level;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (level == Level.NONE) {
            return chain.proceed(request);
        }

        // The connection is null when the interceptor runs as an application interceptor, and then
        // the protocol is left out.
        Connection connection = chain.connection();
        LogHelper.d(TAG, "--> " + request.method() + " " + request.url()
                + (connection != null ? " " + connection.protocol() : ""));
        logHeaders(request.headers());
        RequestBody requestBody = request.body();
        if (requestBody == null) {
            LogHelper.d(TAG, "--> END " + request.method());
        } else if (!isText(requestBody.contentType()) || requestBody.isDuplex()) {
            // Duplex bodies are skipped along with non-text ones, so writeTo runs here only for a
            // plain text body.
            LogHelper.d(TAG, "--> END " + request.method() + " (" + requestBody.contentType()
                    + " body omitted)");
        } else {
            Buffer buffer = new Buffer();
            // writeTo runs here once for the log and again when the call sends the body, so a
            // logged body must be writable twice.
            requestBody.writeTo(buffer);
            LogHelper.d(TAG, buffer.readString(charsetOf(requestBody.contentType())));
            LogHelper.d(TAG, "--> END " + request.method() + " (" + requestBody.contentLength()
                    + "-byte body)");
        }

        long startNs = System.nanoTime();
        Response response;
        try {
            response = chain.proceed(request);
        } catch (IOException e) {
            LogHelper.w(TAG, "<-- HTTP FAILED: " + e);
            throw e;
        }
        // The time covers everything after this interceptor in the chain, up to the response
        // headers; reading the body is not included.
        long tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs);

        LogHelper.d(TAG, "<-- " + response.code() + " " + response.message() + " "
                + response.request().url() + " (" + tookMs + "ms)");
        logHeaders(response.headers());
        ResponseBody responseBody = response.body();
        String encoding = response.header("Content-Encoding");
        if (responseBody == null) {
            LogHelper.d(TAG, "<-- END HTTP");
        } else if (!isText(responseBody.contentType())
                || (encoding != null && !"identity".equalsIgnoreCase(encoding))) {
            // Compressed bodies (any encoding other than identity, such as gzip) would print as
            // raw bytes, so they are left out together with non-text types.
            LogHelper.d(TAG, "<-- END HTTP (" + responseBody.contentType() + " body omitted)");
        } else {
            // Reads the whole body into the source's buffer and logs a copy, so the caller still
            // reads the full body.
            BufferedSource source = responseBody.source();
            source.request(Long.MAX_VALUE);
            Buffer buffer = source.buffer();
            LogHelper.d(TAG, buffer.clone().readString(charsetOf(responseBody.contentType())));
            LogHelper.d(TAG, "<-- END HTTP (" + buffer.size() + "-byte body)");
        }
        return response;
    }

    private void logHeaders(Headers headers) {
        for (int i = 0, count = headers.size(); i < count; i++) {
            LogHelper.d(TAG, headers.name(i) + ": " + headers.value(i));
        }
    }

    private static boolean isText(MediaType contentType) {
        if (contentType == null) {
            return false;
        }
        // Matches by substring, so application/json, application/problem+json and text/html all
        // count as text; a missing type counts as not text.
        String subtype = contentType.subtype().toLowerCase();
        return "text".equalsIgnoreCase(contentType.type())
                || subtype.contains("json")
                || subtype.contains("xml")
                || subtype.contains("x-www-form-urlencoded")
                || subtype.contains("javascript");
    }

    private static Charset charsetOf(MediaType contentType) {
        // Falls back to UTF-8 when the type or its charset parameter is missing.
        return contentType == null ? StandardCharsets.UTF_8 : contentType.charset(StandardCharsets.UTF_8);
    }
}

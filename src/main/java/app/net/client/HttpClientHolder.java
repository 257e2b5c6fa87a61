/*
 * Builds one configured OkHttpClient per holder and hands it to request builders, downloads and
 * cancellation. HttpClientHolder.Builder collects settings into an HttpClientParams, and build
 * passes them to the private constructor. The constructor runs buildClient once and stores the
 * result in client. Every later method reads that same client, so all builders, downloads and
 * cancels from one holder share its connection pool, dispatcher, cookie jar and interceptors.
 */
package app.net.client;

import com.lanrato.riversdk.net.okhttp.plus.logging.HttpLoggingInterceptor;
import com.lanrato.riversdk.net.okhttp.plus.model.HttpClientParams;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.ConnectionPool;
import okhttp3.Dispatcher;
import okhttp3.Dns;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import app.net.client.listener.DownloadListener;
import app.net.client.listener.EventTimingListener;
import app.net.client.builder.ApiCaller;
import app.net.client.builder.ApiConverter;
import app.net.client.builder.ApiStreamer;

public class HttpClientHolder {
    /**
     * Idle connections stay pooled this many seconds before the pool evicts them.
     */
    private static final long KEEP_ALIVE_SECONDS = 60L;

    /**
     * Set once by buildClient during construction; every accessor and builder factory returns or
     * wraps this same instance.
     */
    private OkHttpClient client;
    private HttpClientParams params;

    private HttpClientHolder(HttpClientParams parameters) {
        params = parameters;
        buildClient();
    }

    /**
     * Assigns the client field as well as returning it; the constructor ignores the return value
     * and relies on the assignment.
     */
    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Keeps at most 5 idle connections, each for up to KEEP_ALIVE_SECONDS.
        builder.connectionPool(new ConnectionPool(
                5,
                KEEP_ALIVE_SECONDS,
                TimeUnit.SECONDS
        ));
        // The values from params are read as seconds; in OkHttp a timeout of 0 means no timeout.
        builder.connectTimeout(params.getConnectTimeout(), TimeUnit.SECONDS);
        builder.readTimeout(params.getReadTimeout(), TimeUnit.SECONDS);
        builder.writeTimeout(params.getWriteTimeout(), TimeUnit.SECONDS);

        //计算耗时 eventListener
        builder.eventListenerFactory(EventTimingListener.FACTORY);

        // Without a custom Dns the client keeps OkHttp's default system resolver.
        if (params.getDns() != null) {
            builder.dns(params.getDns());
        }

        // The cookie jar is the process-wide PersistentCookieManager instance, so every holder
        // built with cookies on shares one cookie store.
        if (params.isCookie()) {
            builder.cookieJar(PersistentCookieManager.get());
        }

        // Application interceptors run once per call, in array order, outside redirects and
        // retries; a null or empty array adds nothing.
        Interceptor[] interceptors = params.getInterceptors();
        if (interceptors != null && interceptors.length > 0) {
            for (Interceptor i : interceptors) {
                builder.addInterceptor(i);
            }
        }

        // Network interceptors run for each network request, including redirects and retries, and
        // are added before the debug logger so it sees their changes.
        Interceptor[] networkInterceptors = params.getNetworkInterceptors();
        if (networkInterceptors != null && networkInterceptors.length > 0) {
            for (Interceptor i : networkInterceptors) {
                builder.addNetworkInterceptor(i);
            }
        }

        if (params.isDebug()) {
            // Added last, so it logs the request as changed by every earlier network interceptor.
            // BODY level logs full bodies, only when debug is set.
            HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
            logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addNetworkInterceptor(logInterceptor);
        }

        client = builder.build();
        return client;
    }

    public ApiConverter converter() {
        return new ApiConverter(client);
    }
    public ApiCaller caller() {
        return new ApiCaller(client);
    }
    public ApiStreamer streamer() {
        return new ApiStreamer(client);
    }

    /** GET builder, as the request classes name it. */
    public ApiCaller get() {
        return caller();
    }

    /** POST form builder, as the request classes name it. */
    public ApiConverter post() {
        return converter();
    }

    /** Multipart upload builder, as the request classes name it. */
    public ApiStreamer upload() {
        return streamer();
    }

    /** Plain GET builder used for one-off lookups (GoogleDnsProvider). */
    public ApiCaller newRequest() {
        return caller();
    }

    /**
     * Issues an asynchronous GET for url. ProgressHelper wraps the client so the response reports
     * progress to listener, and the same listener receives the enqueue callbacks. The caller can
     * keep the returned Call to cancel it.
     */
    public Call download(String url, DownloadListener listener) {
        Request request = new Request.Builder().url(url).build();
        Call call = com.lanrato.riversdk.net.okhttp.plus.body.ProgressHelper.addProgressResponseListener(client, listener).newCall(request);
        call.enqueue(listener);
        return call;
    }

    /**
     * Returns the same instance as getClient.
     */
    public OkHttpClient client() {
        return client;
    }

    public OkHttpClient getClient() {
        return client;
    }
    /**
     * Cancels every queued or running call of this client whose request tag equals tag. Queued
     * calls are checked before running ones. tag must be non-null because equals is called on it.
     */
    public void cancel(Object tag) {
        Dispatcher dispatcher = client.dispatcher();
        for (Call call : dispatcher.queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : dispatcher.runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    /**
     * Each Builder has its own params, so a holder gets only the DNS and interceptors set on its
     * own Builder (GoogleDnsProvider's client must not resolve through the DnsChain it serves).
     */
    public static final class Builder {
        private HttpClientParams params = new HttpClientParams();

        public Builder addOkHttpInterceptor(Interceptor... interceptors) {
            params.addInterceptors(interceptors);
            return this;
        }

        public Builder addOkHttpNetInterceptor(Interceptor... networkInterceptors) {
            params.addNetworkInterceptors(networkInterceptors);
            return this;
        }

        /**
         * Each call creates a new holder, and with it a new OkHttpClient, from the params gathered
         * so far.
         */
        public HttpClientHolder build() {
            return new HttpClientHolder(params);
        }

        /**
         * Timeout setters take whole seconds, which buildClient passes on with TimeUnit.SECONDS.
         */
        public Builder setConnectTimeout(int seconds) {
            params.setConnectTimeout(seconds);
            return this;
        }

        public Builder setCookie(boolean setCookie) {
            params.setCookie(setCookie);
            return this;
        }

        public Builder setDebug(boolean debug) {
            params.setDebug(debug);
            return this;
        }

        public Builder setDns(Dns dns) {
            params.setDns(dns);
            return this;
        }

        public Builder setReadTimeout(int seconds) {
            params.setReadTimeout(seconds);
            return this;
        }

        public Builder setWriteTimeout(int seconds) {
            params.setWriteTimeout(seconds);
            return this;
        }

    }

}

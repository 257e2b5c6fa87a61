package app.net.client.builder;

import com.lanrato.riversdk.common.log.LogHelper;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.net.client.listener.ProgressListener;
import app.sdk.lib.net.http.client.callback.ParsedCallback;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared part of the request builders: URL, tag (what HttpClientHolder.cancel matches), params and
 * headers, then either execute() on the calling thread or callback(...) to enqueue. Subclasses
 * decide how the params travel (query, form, multipart).
 */
public abstract class ApiRequestBuilder<B extends ApiRequestBuilder<B>> {
    public static final String TAG = "ApiRequestBuilder";

    protected final OkHttpClient client;
    protected String url;
    protected Object tag;
    /**
     * LinkedHashMap keeps insertion order. A repeated key keeps its first place and takes the last
     * value.
     */
    protected final Map<String, String> params = new LinkedHashMap<>();
    protected final Map<String, String> headers = new LinkedHashMap<>();

    protected ApiRequestBuilder(OkHttpClient client) {
        this.client = client;
    }

    public B url(String url) {
        this.url = url;
        return self();
    }

    public B tag(Object tag) {
        this.tag = tag;
        return self();
    }

    /** Adds the params; null keys are skipped and null values sent as "". */
    public B params(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null) {
                    this.params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                }
            }
        }
        return self();
    }

    public B header(String name, String value) {
        // One value per name, the last one set. A null name or value is only rejected when the
        // request is built, and execute() and callback() turn that into an IOException.
        headers.put(name, value);
        return self();
    }

    /** Runs the request on the calling thread; a request that cannot be built is an IOException. */
    public Response execute() throws IOException {
        Request request;
        try {
            // A synchronous call never reports upload progress.
            request = buildRequest(null);
        } catch (RuntimeException e) {
            throw new IOException("invalid request: " + e.getMessage(), e);
        }
        // The caller owns the Response and must close it.
        return client.newCall(request).execute();
    }

    /**
     * Calls onStart, then enqueues the request with the callback. A request that cannot be built
     * (bad URL, nothing to send) is reported to the callback's failure path and gives null.
     */
    public Call callback(ParsedCallback<?> callback) {
        // Runs before the build, so onStart precedes every outcome, a build failure included.
        callback.onStart();
        Request request;
        try {
            // Only a callback that is also a ProgressListener, such as ProgressCallback, receives
            // upload progress.
            request = buildRequest(callback instanceof ProgressListener ? (ProgressListener) callback : null);
        } catch (RuntimeException e) {
            LogHelper.e(TAG, "invalid request " + url + ": " + e);
            // Uses the same path as a network error, so ProgressCallback also finishes its UI
            // progress. The caller gets null instead of a Call.
            callback.onFailure((Call) null, new IOException("invalid request: " + e.getMessage(), e));
            return null;
        }
        Call call = client.newCall(request);
        // OkHttp invokes the callback on its own threads; ParsedCallback moves the results to the
        // main thread.
        call.enqueue(callback);
        return call;
    }

    /** Builds the request; the listener, when not null, is to receive upload progress. */
    protected abstract Request buildRequest(ProgressListener listener);

    protected HttpUrl httpUrl() {
        // A null URL, a relative path or a non-http(s) scheme parses to null.
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        if (httpUrl == null) {
            throw new IllegalArgumentException("invalid url: " + url);
        }
        return httpUrl;
    }

    protected Request.Builder requestBuilder(HttpUrl httpUrl) {
        Request.Builder builder = new Request.Builder().url(httpUrl).tag(tag);
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return builder;
    }

    /**
     * Holds as long as each subclass passes itself as B, as ApiCaller does.
     */
    @SuppressWarnings("unchecked")
    private B self() {
        return (B) this;
    }
}

package app.sdk.lib.net.http.client.callback;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import app.sdk.lib.net.http.client.parser.Parser;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * OkHttp callback that parses a 2xx response with its Parser and reports onSuccess(code, result)
 * on the main thread; a network error, a non-2xx status or a parse error is reported through
 * onFailure(Throwable), also on the main thread. onStart runs on the caller's thread just before
 * the request is enqueued.
 */
public abstract class ParsedCallback<T> implements Callback {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final Parser<T> parser;

    public ParsedCallback(Parser<T> parser) {
        // Fails at construction rather than on the first response.
        if (parser == null) {
            throw new IllegalArgumentException("parser == null");
        }
        this.parser = parser;
    }

    /**
     * Runs on the caller's thread before the request is enqueued; no-op by default.
     */
    public void onStart() {
    }

    public abstract void onSuccess(int code, T result);

    public abstract void onFailure(Throwable e);

    @Override
    public void onFailure(Call call, final IOException e) {
        // OkHttp calls this on its own thread; posting moves the report to the main thread.
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Read before the response is closed.
        final int code = response.code();
        final T result;
        try {
            // A non-2xx body is never parsed.
            if (!response.isSuccessful()) {
                throw new IOException("request failed, HTTP " + code + " " + response.message());
            }
            result = parser.parse(response);
        } catch (final Exception e) {
            MAIN_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    onFailure(e);
                }
            });
            return;
        } finally {
            // Closed after parsing, so a parser must read all it needs before returning.
            response.close();
        }
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // Posted only after the response is closed.
                onSuccess(code, result);
            }
        });
    }
}

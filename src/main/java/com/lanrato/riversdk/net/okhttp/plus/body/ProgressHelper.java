/*
 * Reports transfer progress by wrapping bodies in Okio forwarding streams that count bytes as they
 * pass. Uploads wrap a RequestBody whose writeTo routes the real body through a counting sink.
 * Downloads come from a network interceptor that swaps each response body for one whose source
 * counts reads. Each chunk produces a new Progress with the running total, the content length and
 * a done flag.
 */
package com.lanrato.riversdk.net.okhttp.plus.body;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.IOException;

import app.net.client.listener.ProgressListener;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;
import okio.ForwardingSink;
import okio.ForwardingSource;
import okio.Okio;
import okio.Sink;
import okio.Source;

/**
 * Wraps request and response bodies so that every chunk written or read is reported to a
 * ProgressListener as a Progress (bytes so far, total, done).
 */
public final class ProgressHelper {

    private ProgressHelper() {
    }

    /**
     * Returns a client sharing the given client's pool and dispatcher, whose responses report read
     * progress to the listener. The given client is left unchanged.
     */
    public static OkHttpClient addProgressResponseListener(OkHttpClient client,
                                                           final ProgressListener listener) {
        // As a network interceptor it sees each response from the network, redirects included;
        // responses with no body pass through unwrapped.
        return client.newBuilder().addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response response = chain.proceed(chain.request());
                if (response.body() == null) {
                    return response;
                }
                return response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), listener))
                        .build();
            }
        }).build();
    }

    /** Returns a body that writes the given body and reports the bytes written to the listener. */
    public static RequestBody addProgressRequestListener(RequestBody body, ProgressListener listener) {
        return new ProgressRequestBody(body, listener);
    }

    private static final class ProgressRequestBody extends RequestBody {
        private final RequestBody body;
        private final ProgressListener listener;

        ProgressRequestBody(RequestBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() throws IOException {
            return body.contentLength();
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            // The length is read once, before writing; a body of 10000 bytes written in chunks of
            // 8192 and 1808 reports (8192, 10000, false) and then (10000, 10000, true).
            final long total = contentLength();
            Sink counting = new ForwardingSink(sink) {
                long written;

                @Override
                public void write(Buffer source, long byteCount) throws IOException {
                    super.write(source, byteCount);
                    written += byteCount;
                    listener.onProgress(new Progress(written, total, written == total));
                }
            };
            BufferedSink bufferedSink = Okio.buffer(counting);
            body.writeTo(bufferedSink);
            // The body writes into this buffer, which passes bytes on to the counting sink only as
            // it fills; the flush pushes the last partial chunk through, so the final report and
            // the final bytes reach the real sink.
            bufferedSink.flush();
        }
    }

    private static final class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                // Made once and kept, so every call to source() returns the same stream and
                // neither the running count nor the buffered bytes are lost.
                source = Okio.buffer(counting(body.source()));
            }
            return source;
        }

        private Source counting(Source delegate) {
            return new ForwardingSource(delegate) {
                long read;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long count = super.read(sink, byteCount);
                    // A count of -1 means the source is exhausted and adds nothing; that read is
                    // the one reported as done. A 3000-byte body read in one call reports (3000,
                    // 3000, false), then (3000, 3000, true) on the -1 read.
                    if (count != -1) {
                        read += count;
                    }
                    listener.onProgress(new Progress(read, contentLength(), count == -1));
                    return count;
                }
            };
        }
    }
}

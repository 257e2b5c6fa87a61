package com.lanrato.riversdk.core.net;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Outcome of a synchronous request: either the server's answer (status and body, read at once) or
 * the error that kept the request from getting one.
 */
public class NetResult {

    private final boolean answered;
    private final boolean success;
    private final int code;
    private final String message;
    private final String body;

    /**
     * A request that got no answer; the message says why.
     */
    public NetResult(String errorMessage) {
        this.answered = false;
        this.success = false;
        // -1 means no HTTP status was received.
        this.code = -1;
        this.message = errorMessage;
        this.body = null;
    }

    /**
     * Reads the whole body and closes the response.
     */
    public NetResult(Response response) throws IOException {
        try {
            ResponseBody responseBody = response.body();
            // The body has to be read before the close below. A missing body becomes "", which
            // getBody can tell apart from no answer at all.
            this.body = responseBody == null ? "" : responseBody.string();
            this.answered = true;
            // OkHttp's isSuccessful is true for codes 200 to 299.
            this.success = response.isSuccessful();
            this.code = response.code();
            this.message = response.message();
        } finally {
            // The response is closed even when reading the body throws. The IOException then
            // leaves the constructor, and no NetResult exists.
            response.close();
        }
    }

    /**
     * True when the server answered with a 2xx status.
     */
    public boolean isSuccess() {
        return success;
    }

    /**
     * The HTTP status message, or the error message when there was no answer.
     */
    public String getMessage() {
        return message;
    }

    /**
     * The answer's body.
     *
     * @throws IOException when the request got no answer, with the error as message
     */
    public String getBody() throws IOException {
        // An unanswered request throws here instead of returning a null body.
        if (!answered) {
            throw new IOException(message);
        }
        return body;
    }

    /**
     * Same as getBody.
     */
    public String getResponse() throws IOException {
        return getBody();
    }

    @Override
    public String toString() {
        return "NetResult{answered=" + answered + ", code=" + code + ", message=" + message + ", body=" + body + '}';
    }
}

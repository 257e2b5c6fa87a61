package app.sdk.lib.net.http.client.parser;

import java.io.IOException;

import okhttp3.Response;

/**
 * Turns a successful response into the result a ParsedCallback hands to onSuccess.
 */
public interface Parser<T> {
    /**
     * Runs on an OkHttp thread and only for 2xx responses. The response is closed once it returns.
     */
    T parse(Response response) throws IOException;
}

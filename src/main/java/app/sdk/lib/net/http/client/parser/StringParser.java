package app.sdk.lib.net.http.client.parser;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Reads the whole response body as a string (charset from Content-Type, UTF-8 by default); an
 * empty string when there is no body.
 */
public class StringParser implements Parser<String> {
    @Override
    public String parse(Response response) throws IOException {
        ResponseBody body = response.body();
        // Reads the whole body into memory.
        return body == null ? "" : body.string();
    }
}

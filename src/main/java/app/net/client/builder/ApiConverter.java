/*
 * Builds a POST request whose form-encoded body carries the params, sent with the shared headers
 * and tag.
 */
package app.net.client.builder;

import java.util.Map;

import app.net.client.listener.ProgressListener;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * POST request builder: the params are sent as a url-encoded form body.
 */
public class ApiConverter extends ApiRequestBuilder<ApiConverter> {

    public ApiConverter(OkHttpClient client) {
        super(client);
    }

    @Override
    protected Request buildRequest(ProgressListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        // FormBody url-encodes each name and value; with no params the POST still goes out with an
        // empty form body.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            form.add(entry.getKey(), entry.getValue());
        }
        return requestBuilder(httpUrl()).post(form.build()).build();
    }
}

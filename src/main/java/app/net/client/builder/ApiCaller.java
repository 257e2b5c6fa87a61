/*
 * Builds a GET request whose query carries the params, sent with the shared headers and tag.
 */
package app.net.client.builder;

import java.util.Map;

import app.net.client.listener.ProgressListener;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * GET request builder: the params are appended to the URL's query.
 */
public class ApiCaller extends ApiRequestBuilder<ApiCaller> {

    public ApiCaller(OkHttpClient client) {
        super(client);
    }

    @Override
    protected Request buildRequest(ProgressListener listener) {
        HttpUrl.Builder urlBuilder = httpUrl().newBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlBuilder.addQueryParameter(entry.getKey(), entry.getValue());
        }
        return requestBuilder(urlBuilder.build()).get().build();
    }
}

package app.net.client.builder;

import android.util.Pair;

import com.lanrato.riversdk.net.okhttp.plus.body.ProgressHelper;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import app.net.client.listener.ProgressListener;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Upload request builder: a multipart form POST carrying the params as form fields and the file as
 * a part named by the pair's first value. With a ProgressCallback, the bytes written are reported
 * to it.
 */
public class ApiStreamer extends ApiRequestBuilder<ApiStreamer> {
    /**
     * Null, or a pair with a null file, sends the params only.
     */
    private Pair<String, File> file;

    public ApiStreamer(OkHttpClient client) {
        super(client);
    }

    /** The form field name and the file to send under it. */
    public ApiStreamer file(Pair<String, File> file) {
        this.file = file;
        return this;
    }

    @Override
    protected Request buildRequest(ProgressListener listener) {
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            multipart.addFormDataPart(entry.getKey(), entry.getValue());
        }
        if (file != null && file.second != null) {
            File f = file.second;
            // The type is guessed from the file extension. An unknown extension goes as
            // application/octet-stream.
            String type = URLConnection.guessContentTypeFromName(f.getName());
            MediaType mediaType = MediaType.parse(type == null ? "application/octet-stream" : type);
            // The file is read only when the body is written. A missing or unreadable file
            // therefore fails the call, not the build.
            multipart.addFormDataPart(file.first, f.getName(), RequestBody.create(mediaType, f));
        }
        RequestBody body = multipart.build();
        if (listener != null) {
            // The whole multipart body is wrapped, so progress counts field and boundary bytes as
            // well as the file.
            body = ProgressHelper.addProgressRequestListener(body, listener);
        }
        // The URL is checked after the body is built; an invalid URL still fails before anything
        // is sent.
        return requestBuilder(httpUrl()).post(body).build();
    }
}

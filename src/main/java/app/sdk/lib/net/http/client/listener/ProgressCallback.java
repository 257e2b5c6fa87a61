package app.sdk.lib.net.http.client.listener;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.IOException;

import app.net.client.listener.ProgressListener;
import app.net.client.listener.UiProgressCallback;
import app.net.client.listener.UiProgressDispatcher;
import app.sdk.lib.net.http.client.callback.ParsedCallback;
import app.sdk.lib.net.http.client.parser.Parser;
import okhttp3.Call;
import okhttp3.Response;

/**
 * ParsedCallback for uploads: the request builder reports the bytes written through onProgress,
 * and the UiProgressCallback methods follow on the main thread. onUIStart comes when the request
 * starts, onUIFinish once when the body is sent or the call ends, whatever the outcome.
 */
public abstract class ProgressCallback<T> extends ParsedCallback<T>
        implements ProgressListener, UiProgressCallback {
    private final UiProgressDispatcher uiDispatcher = new UiProgressDispatcher(this);

    public ProgressCallback(Parser<T> parser) {
        super(parser);
    }

    @Override
    public void onStart() {
        // Posts onUIStart before the request is enqueued.
        uiDispatcher.start();
    }

    @Override
    public void onProgress(Progress progress) {
        uiDispatcher.progress(progress);
    }

    @Override
    public void onResponse(Call call, Response response) {
        // The result is posted before onUIFinish, so on the main thread onUIFinish comes after
        // onSuccess or onFailure.
        super.onResponse(call, response);
        // A no-op when the upload already reported isFinish.
        uiDispatcher.finish();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Also reached when ApiRequestBuilder.callback cannot build the request, with a null call.
        super.onFailure(call, e);
        uiDispatcher.finish();
    }
}

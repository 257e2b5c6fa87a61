/*
 * Both onResponse and onFailure(Call, IOException) run on OkHttp's callback thread and end the
 * same way: uiDispatcher.finish() first, then the result posted to the main looper, so onUIFinish
 * is queued before onSuccess or onFailure(Exception). Only a 2xx response with a body is written,
 * and any error after the target file is chosen deletes that file.
 */
package app.net.client.listener;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * Callback of HttpClientHolder.download: saves a successful response body as destFileName in
 * destFileDir (the directory is created when missing) and reports onSuccess(file) or
 * onFailure(e) on the main thread. Read progress reaches the UiProgressCallback methods, also on
 * the main thread; onUIFinish comes once, whatever the outcome.
 */
public abstract class DownloadListener implements Callback, ProgressListener, UiProgressCallback {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final String destFileDir;
    private final String destFileName;
    private final UiProgressDispatcher uiDispatcher = new UiProgressDispatcher(this);

    public DownloadListener(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onSuccess(File file);

    public abstract void onFailure(Exception e);

    @Override
    public void onProgress(Progress progress) {
        uiDispatcher.progress(progress);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliverFailure(e);
    }

    @Override
    public void onResponse(Call call, Response response) {
        File file = null;
        // try-with-resources closes the body on every path, including the early throw for a failed
        // status.
        try (ResponseBody body = response.body()) {
            // A 404 becomes an IOException such as "download failed, HTTP 404 Not Found" and takes
            // the same cleanup path as a write error.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("download failed, HTTP " + response.code() + " "
                        + response.message());
            }
            File dir = new File(destFileDir);
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("cannot create directory " + destFileDir);
            }
            // Assigned before writing so the catch below can delete a partly written file.
            file = new File(dir, fileName(call));
            try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
                sink.writeAll(body.source());
            }
        } catch (Exception e) {
            if (file != null) {
                file.delete();
            }
            deliverFailure(e);
            return;
        }

        uiDispatcher.finish();
        // A final copy, because the anonymous Runnable cannot capture the reassigned file.
        final File saved = file;
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onSuccess(saved);
            }
        });
    }

    /** The given name, or the last segment of the URL when no name was given. */
    private String fileName(Call call) {
        if (destFileName != null && destFileName.length() > 0) {
            return destFileName;
        }
        List<String> segments = call.request().url().pathSegments();
        String last = segments.isEmpty() ? "" : segments.get(segments.size() - 1);
        return last.length() > 0 ? last : "download";
    }

    private void deliverFailure(final Exception e) {
        // finish is called before the post so that onUIFinish is already queued ahead of
        // onFailure(e).
        uiDispatcher.finish();
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                onFailure(e);
            }
        });
    }
}

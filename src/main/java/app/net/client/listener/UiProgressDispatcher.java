package app.net.client.listener;

import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.net.okhttp.plus.model.Progress;

/**
 * Turns a transfer's progress reports into UiProgressCallback calls on the main thread:
 * onUIStart once, onUIProgress whenever the whole percentage changes (only when the total is
 * known, so callers can divide by it), and onUIFinish once, after onUIStart.
 */
public final class UiProgressDispatcher {
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private final UiProgressCallback target;
    /**
     * Guarded by this; progress reports come from OkHttp threads.
     */
    private boolean started;
    private boolean finished;
    /**
     * -1 so the first known percentage, even 0, is posted.
     */
    private long lastPercent = -1;

    public UiProgressDispatcher(UiProgressCallback target) {
        this.target = target;
    }

    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                target.onUIStart();
            }
        });
    }

    public synchronized void progress(final Progress progress) {
        // onUIStart is always posted before any progress or finish.
        start();
        // Reports arriving after finish are dropped.
        if (finished) {
            return;
        }
        // An unknown total (0 or less) gives no onUIProgress, but isFinish still ends the
        // transfer.
        if (progress.getTotalBytes() > 0) {
            // Truncating division: 1500 of 4000 bytes gives 37.
            long percent = progress.getCurrentBytes() * 100L / progress.getTotalBytes();
            if (percent != lastPercent) {
                lastPercent = percent;
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        target.onUIProgress(progress);
                    }
                });
            }
        }
        if (progress.isFinish()) {
            finish();
        }
    }

    public synchronized void finish() {
        // A finish with no start still posts onUIStart first.
        start();
        if (finished) {
            return;
        }
        finished = true;
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                target.onUIFinish();
            }
        });
    }
}

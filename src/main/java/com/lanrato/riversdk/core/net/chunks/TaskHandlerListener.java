package com.lanrato.riversdk.core.net.chunks;

/**
 * Hears how a DownloadTask's transfer goes. Called on the thread that runs the task (chunk
 * threads for multi-chunk downloads).
 */
public interface TaskHandlerListener {

    /** The task was picked up and is about to be prepared. */
    void onReady(DownloadTask task);

    /** Preparation is done and data starts to move. */
    void onStart(DownloadTask task);

    /** Bytes moved so far out of the total. */
    void onProgress(long completedSize, long totalSize);

    /** The transfer failed; state is one of the BaseTaskHandler.ERROR_* codes. */
    void onError(int state, DownloadTask task, Exception e);

    /** The transfer stopped before the end, or found nothing to transfer. */
    void onStop(DownloadTask task);

    /** Everything was transferred. */
    void onFinished(DownloadTask task);
}

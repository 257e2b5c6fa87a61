/*
 * Wrapper around a DownloadQueue in which each method is synchronized on the instance and
 * delegates to the queue. It ignores null tasks and returns null or 0 when the queue field is
 * null.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.DownloadQueue;
import com.lanrato.riversdk.core.DownloadTask;

/**
 * 下载任务等待队列管理器
 */
public class QueueManager {
    public static final String TAG = "QueueManager";

    private DownloadQueue downloadQueue = new DownloadQueue();

    public synchronized void add(DownloadTask downloadTask) {
        if (downloadTask != null && downloadQueue != null) {
            downloadQueue.add(downloadTask);
        }
    }

    public synchronized void remove(DownloadTask downloadTask) {
        if (downloadTask != null && downloadQueue != null) {
            downloadQueue.remove(downloadTask);
        }
    }

    /**
     * DownloadManager calls this in a loop until size returns 0.
     */
    public synchronized DownloadTask poll() {
        if (downloadQueue != null) {
            return downloadQueue.poll();
        }
        return null;
    }

    /**
     * Inserts at the given position instead of appending; how the position is interpreted is left
     * to DownloadQueue.
     */
    public synchronized void add(DownloadTask runnable, int position) {
        if (runnable != null && downloadQueue != null) {
            downloadQueue.add(runnable, position);
        }
    }

    public synchronized int size() {
        if (downloadQueue != null) {
            return downloadQueue.size();
        }
        return 0;
    }

    public synchronized void clear() {
        if (downloadQueue != null) {
            downloadQueue.clear();
        }
    }

}

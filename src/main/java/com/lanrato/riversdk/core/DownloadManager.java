/*
 * Process-wide singleton that turns a FunctionInfo into download items, queues one DownloadTask
 * per item and starts each task with the shared queue and thread pool. Two atomic counters both
 * start at the number of queued tasks. Each success lowers successCount, and each success or
 * failure lowers finishCount. When finishCount drops to zero, the caller's DownloadCallback fires.
 * isSuccess is true while the success counter is zero.
 */
package com.lanrato.riversdk.core;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.DownloadItem;
import com.lanrato.riversdk.core.DownloadTask;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadManager {
    public static final String TAG = "a";

    private static volatile DownloadManager instance;

    private QueueManager queueManager;
    private ThreadPoolManager threadPoolManager;

    private DownloadManager(){
        this.queueManager = new QueueManager();
        this.threadPoolManager = new ThreadPoolManager();
    }
    /**
     * Double-checked locking; the volatile field makes the constructed instance visible to other
     * threads once it is assigned.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    public interface DownloadCallback {
        void onFinished();
    }

    /**
     * Counts down from the number of queued tasks. With three tasks it reaches 0 only if all three
     * call onSuccess, so isSuccess is also true before any download has set it.
     */
    private AtomicInteger successCount = new AtomicInteger(0);

    public boolean isSuccess() {
        return successCount == null || successCount.get() == 0;
    }

    public void updateSuccessFlag() {
        if (successCount != null) {
            LogHelper.i(TAG, "updateSuccessFlag mSuccessFlag = " + successCount.get());
            successCount.getAndDecrement();
        }
    }

    private AtomicInteger finishCount = new AtomicInteger(0);
    private DownloadCallback downloadCallback;
    /**
     * Called once per finished task. With finishCount set to 3, the third call takes it to 0 and
     * runs the callback stored by the latest download call.
     */
    public void updateTaskFlag() {
        if (finishCount != null) {
            LogHelper.i(TAG, "updateTaskFlag mFinishFlag = " + finishCount.get());
            finishCount.getAndDecrement();
            if (finishCount.get() == 0) {
                // 所有任务执行完成
                if (downloadCallback != null) {
                    downloadCallback.onFinished();
                }
            }
        }
    }

    /**
     * Returns without queuing anything when the function list is null or empty, so an sdk_icon
     * alone is never downloaded.
     */
    public void download(final Context context, FunctionInfo functionInfo, DownloadCallback downloadCallback) {
        if (functionInfo == null || functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() == 0) {
            LogHelper.i(TAG, "download functionInfo is null");
            return;
        }
        LogHelper.i(TAG, "download functionInfo = " + functionInfo.toString());
        if (threadPoolManager == null || queueManager == null) {
            return;
        }

        // Only one callback is kept, so a later download call replaces the earlier caller's
        // callback.
        this.downloadCallback = downloadCallback;
        // 下载list图标
        List<DownloadItem> urls = createDownloadItems(functionInfo);

        for (int i = 0; i < urls.size(); i++) {
            DownloadItem downloadItem = urls.get(i);
            DownloadTask downloadTask = new DownloadTask(downloadItem);
            // 将任务放入待下载队列
            queueManager.add(downloadTask);
        }
        if (queueManager.size() > 0) {
            // Both counters start at the queue size; for example, an sdk icon plus two menu
            // functions gives 3.
            successCount.set(queueManager.size());
            finishCount.set(queueManager.size());
        }

        // Drains the queue on the calling thread, handing each polled task to start together with
        // the pool and the queue.
        while (queueManager.size() > 0) {
            LogHelper.i(TAG, "download queue size = " + queueManager.size());

            DownloadTask task = queueManager.poll();
            LogHelper.i(TAG, "download task hasCode = " + task.hashCode());
            task.start(context, threadPoolManager, queueManager, new DownloadTask.DownloadTaskCallback() {
                @Override
                public void onFailure() {
                    // 失败的时候更新下载任务标志
                    updateTaskFlag();
                }

                @Override
                public void onSuccess() {
                    // 更新成功标志
                    updateSuccessFlag();
                    // 更新下载任务标志
                    updateTaskFlag();
                }
            });
        }
    }

    /**
     * Builds the list with the sdk icon first, only when its URL is non-empty, then adds one item
     * per menu function keyed by its function name and icon.
     */
    private List<DownloadItem> createDownloadItems(FunctionInfo functionInfo) {
        List<DownloadItem> downloadItems = new ArrayList<>();
        if (functionInfo == null) {
            return downloadItems;
        }
        if (StringUtils.isNotEmpty(functionInfo.getSdk_icon())) {
            downloadItems.add(new DownloadItem("sdk_icon", functionInfo.getSdk_icon()));
        }

        if (functionInfo.getFunction_lists() == null || functionInfo.getFunction_lists().size() <= 0) {
            return downloadItems;
        }
        for (int i = 0; i < functionInfo.getFunction_lists().size(); i++) {
            MenuFunctionInfo menuFunctionInfo = functionInfo.getFunction_lists().get(i);
            downloadItems.add(new DownloadItem(menuFunctionInfo.getFUNCTION_NAME(), menuFunctionInfo.getFUNCTION_ICON()));
        }
        return downloadItems;
    }

}

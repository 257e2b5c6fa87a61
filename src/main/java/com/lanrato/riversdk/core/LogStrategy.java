/*
 * Entry points that turn an init result into queued log-upload tasks. handleInitResult sets up
 * LogDao, remembers the result in a static field and submits a LogZipHandler task, and
 * uploadPendingLogs can submit another from that remembered result later. startWifiUpload
 * schedules a job limited to unmetered networks; when run, it submits a WifiUploadHandler carrying
 * the existing record and config. Submissions go through submitTask, which queues nothing in debug
 * mode, and the listeners log each callback and delete the uploaded file when a task finishes.
 */
package com.lanrato.riversdk.core;

import android.content.Context;
import android.util.Log;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ImageUtils;
import com.lanrato.riversdk.core.jobservice.RiverJob;
import com.lanrato.riversdk.core.jobservice.RiverJobInfo;
import com.lanrato.riversdk.core.jobservice.RiverJobScheduler;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.TaskHandlerListener;
import com.lanrato.riversdk.core.net.chunks.TaskManager;
import com.lanrato.riversdk.core.LogDao;
import com.lanrato.riversdk.core.UploadInfo;
import com.lanrato.riversdk.core.InitRequestResult;
import com.lanrato.riversdk.core.UploadConfig;

import java.lang.ref.WeakReference;

/**
 * 传输策略
 *
 */
public class LogStrategy {
    private static final String TAG = "LogStrategy";

    /**
     * Last non-null result given to handleInitResult; uploadPendingLogs does nothing until it is
     * set.
     */
    private static InitRequestResult pendingRequestResult;

    /**
     * 「提交」上传下载任务
     * @param taskHandler 下载任务的处理逻辑消息处理接口
     * @param listener 任务回调监听
     */
    private static void submitTask(BaseTaskHandler taskHandler, TaskHandlerListener listener) {
        // DebugMode情况下不上传
        if (SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.DebugMode", false)) {
            // The task is dropped silently here, so the listener gets no callback at all.
            return;
        }
        // Every task has the name uploadLog, type 1 and the same part-upload address; the handler
        // supplies the file and the per-chunk parameters.
        DownloadTask.Builder builder = new DownloadTask.Builder();
        DownloadTask task = builder
                .setName("uploadLog")
                .setType(1)
                .setTargetUrl("https://logcenter.example/sdkLog/uploadPart")
                .setHandler(taskHandler)
                .setTaskHandlerListener(listener)
                .build();
        TaskManager.getInstance().addTask(task);
    }

    /**
     * 处理onStart初始化结果
     * @param context 上下文
     * @param requestResult onStart初始化结果
     */
    public static void handleInitResult(Context context, InitRequestResult requestResult) {
        // LogDao.init runs before the null check, so it happens even when requestResult is null;
        // the handlers rely on LogDao.getInstance, so this has to come first.
        LogHelper.d(TAG, "savlageLog context=" + context + " requestResult=" + requestResult);
        LogDao.init(context.getApplicationContext());
        // 无日志上传权限
        if (requestResult == null) {
            return;
        }

        // Stored before submitting so uploadPendingLogs can reuse it.
        pendingRequestResult = requestResult;
        LogZipHandler zipHandler = new LogZipHandler(requestResult);
        TaggedTaskListener listener = new TaggedTaskListener("InitAutoUpload");
        submitTask(zipHandler, listener);
    }

    public static void uploadPendingLogs(TaskHandlerListener listener) {
        if (pendingRequestResult == null) {
            return;
        }

        LogZipHandler zipHandler = new LogZipHandler(pendingRequestResult);
        submitTask(zipHandler, listener);
    }

    public static void startWifiUpload(final UploadInfo uploadInfo, final UploadConfig uploadConfig, final InitRequestResult requestResult) {
        // The job runs only on an unmetered network; run builds a fresh WifiUploadHandler and sets
        // the record and config on it, so base prepare starts from the existing record.
        RiverJobInfo.Builder job = new RiverJobInfo.Builder();
        job.setNetWorkType(RiverJobInfo.NETWORK_TYPE_UNMETERED);
        job.setJob(new RiverJob("WifiUpload") {
            @Override
            public void run() {
                BaseUploadHandler handler = new WifiUploadHandler(requestResult);
                handler.setUploadInfo(uploadInfo);
                handler.setUploadConfig(uploadConfig);
                // The listener holds this job weakly and reports back to it when the task ends.
                submitTask(handler, new WifiJobListener(this, "WifiUpload"));
            }
        });

        RiverJobScheduler.getInstance().schedule(job.build(), null);
    }

    public static void deleteFile(String dstDirOrFilePath) {
        ImageUtils.delete(dstDirOrFilePath);
    }

    /**
     * Logs every callback under its tag. On finish it deletes the task's file and releases the
     * handler, while errors are only logged and leave the file in place.
     */
    private static class TaggedTaskListener implements TaskHandlerListener {
        private String tag;
        public TaggedTaskListener(String tag) {
            this.tag = tag;
        }

        @Override
        public void onReady(DownloadTask task) {
            Log.i(TAG, "[" + this.tag + "] onReady task=" + task.getTaskName());
        }

        @Override
        public void onStart(DownloadTask task) {
            Log.i(TAG, "[" + this.tag + "] onStart task=" + task.getTaskName());
        }

        @Override
        public void onProgress(long completedSize, long totalSize) {
            Log.i(TAG, "[" + this.tag + "] onProgress completedSize=" + completedSize + " totalSize=" + totalSize);
        }

        @Override
        public void onError(int state, DownloadTask task, Exception e) {
            Log.w(TAG, "[" + this.tag + "] onError code=" + state);
            Log.w(TAG, "[" + this.tag + "] onError task=" + task.getTaskName());
            Log.w(TAG, "[" + this.tag + "] onError Exception=" + e.getMessage());
        }

        @Override
        public void onStop(DownloadTask task) {
            Log.i(TAG, "[" + this.tag + "] onStop task=" + task.getTaskName());
        }

        @Override
        public void onFinished(DownloadTask task) {
            Log.i(TAG, "[" + this.tag + "] onFinished task=" + task.getTaskName());
            // 删除上传文件
            deleteFile(task.getFilePath());
            // 释放资源引用
            task.getHandler().release();
        }
    }

    private static class WifiJobListener extends TaggedTaskListener {

        /**
         * Weak reference, so the listener does not keep the job alive; once it is cleared the job
         * notification is skipped.
         */
        private WeakReference<RiverJob> jobRef;

        public WifiJobListener(RiverJob job, String tag) {
            super(tag);

            jobRef = new WeakReference(job);
        }

        /**
         * Tells the job's own listener it has finished on both error and success, before the
         * shared logging and, on success, the file cleanup.
         */
        @Override
        public void onError(int state, DownloadTask task, Exception e) {
            if (jobRef.get() != null && jobRef.get().getListener() != null) {
                jobRef.get().getListener().onFinished();
            }
            super.onError(state, task, e);
        }

        @Override
        public void onFinished(DownloadTask task) {
            if (jobRef.get() != null && jobRef.get().getListener() != null) {
                jobRef.get().getListener().onFinished();
            }
            super.onFinished(task);
        }
    }
}

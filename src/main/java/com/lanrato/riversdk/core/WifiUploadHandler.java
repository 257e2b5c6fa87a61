/*
 * Decides what to upload when the base handler starts. It continues a part already in progress, or
 * resumes the record already set on the handler, or searches the local log for an unfinished mode
 * 1 record. If none of these applies, it marks the upload state finished with status 3. The config
 * from the start reply is adopted only when none is set yet and the reply succeeded.
 */
package com.lanrato.riversdk.core;

import android.util.Log;

import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.LogDao;
import com.lanrato.riversdk.core.UploadInfo;
import com.lanrato.riversdk.core.InitRequestResult;

import java.util.List;

public class WifiUploadHandler extends BaseUploadHandler {

    private static final String TAG = "WIFIUploadHandler";

    public WifiUploadHandler(InitRequestResult requestResult) {
        super(requestResult);
    }

    /**
     * An existing config is kept, so a later start reply does not overwrite it, and a failed reply
     * leaves the config null.
     */
    private void handleInitResult(InitRequestResult requestResult, DownloadTask task) throws Exception {
        if (getUploadConfig() == null && requestResult.isSuccess()) {
            setUploadConfig(requestResult.getUploadConfig());
        }
        super.upload(task);
    }

    /**
     * Takes the first record, in table order, that is unfinished, has an id and path, and has mode
     * 1. That record becomes the handler's upload info, and the task is pointed at its file.
     */
    private UploadInfo getLocalWifiUploadInfo(DownloadTask task) {
        List<UploadInfo> infoList = LogDao.getInstance().getAllUploadInfo();
        if(infoList == null || infoList.size() == 0) {
            return null;
        } else {
            for (UploadInfo info : infoList) {
                if (!info.isFinished() && info.isValid() && info.getMode() == 1) {
                    Log.e(TAG, "getLocalWifiUploadInfo uploadInfo=" + info.toString());
                    setUploadInfo(info);
                    task.setFileName(info.getFileName());
                    task.setFilePath(info.getFilePath());
                    // The task is marked not pending here, while the upload path that uses a
                    // record already held by the handler marks it pending.
                    task.setPending(false);
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    protected void upload(DownloadTask task) throws Exception {
        // A current part above 0 means an upload is already under way, so the handler goes
        // straight to the base upload without looking for records.
        if(getCurrentPart() > 0) {
            super.upload(task);
            return;
        }
        UploadInfo pendingInfo = getUploadInfo();
        if (pendingInfo != null) {
            task.setFileName(pendingInfo.getFileName());
            task.setFilePath(pendingInfo.getFilePath());
            task.setPending(true);
            handleInitResult(requestResult, task);
            return;
        }
        if(getLocalWifiUploadInfo(task) != null) {
            handleInitResult(requestResult, task);
            return;
        }

        /**
         * 没有可续传的任务
         */
        uploadState.setFinished(true);
        uploadState.setStatus(3);
    }
}

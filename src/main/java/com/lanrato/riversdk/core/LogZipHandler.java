/*
 * Prepares what a log upload sends before handing control to BaseUploadHandler. prepare defers to
 * the base class when progress already exists, then tries to resume the first usable record in
 * LogDao. Otherwise it checks permission, zips the SDK log directory and the configured game log
 * path into an upload folder, and registers a new record from the init result. Depending on the
 * record's mode, the task is either pointed at the zip and prepared here or left unprepared and
 * passed to LogStrategy.startWifiUpload. Failed zips fall back to zipping or copying a single log
 * file.
 */
package com.lanrato.riversdk.core;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.lanrato.riversdk.common.encrypt.EncryptUtils;
import com.lanrato.riversdk.common.log.file.LogFileManager;
import com.lanrato.riversdk.common.utils.ImageUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.common.utils.ZipUtils;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.LogDao;
import com.lanrato.riversdk.core.UploadInfo;
import com.lanrato.riversdk.core.InitRequestResult;
import com.lanrato.riversdk.core.UploadConfig;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 预处理消息处理逻辑
 *
 */
public class LogZipHandler extends BaseUploadHandler {
    private static final String TAG = "LogZipHandler";

    /**
     * 50 MB in bytes, 52428800; the limit for zipping a game log file directly or copying a game
     * log directory.
     */
    private static final long MAX_ZIP_SIZE = 50 * 1024 * 1024;
    private static final String ZIP_SUFFIX = ".zip";


    /**
     * Shared by all instances and created on first use.
     */
    private static SimpleDateFormat dateFormat;

    public LogZipHandler(InitRequestResult requestResult) {
        super(requestResult);
    }

    /**
     * 处理新上传的情况，初始化上传信息
     * @param uploadId 上传ID
     * @param uploadToken 上传的token
     * @param desFile 需上传的文件
     * @param strDownloadMode 需上传在wifi上
     */
    private void addUploadInfo(String uploadId, String uploadToken, File desFile, String strDownloadMode) {
        // A missing or non-numeric mode becomes 0, and API levels below 21 always use 0. The part
        // count uses getChunkSize, so uploadConfig has to be set before this runs.
        int downloadMode = 0;
        try {
            downloadMode = Integer.parseInt(strDownloadMode);
        } catch (Exception e) {
            // ignore parse exception
        }

        downloadMode = Build.VERSION.SDK_INT < 21 ? 0 : downloadMode; // Android 5.0 以下不使用该模式

        UploadInfo uploadInfo = new UploadInfo(
                uploadId,
                uploadToken,
                0,
                LogRequestUtils.calcPartCount(desFile.length(), getChunkSize()),
                desFile.getName(),
                desFile.getAbsolutePath(),
                desFile.length(),
                downloadMode
        );
        // With the record set here, base prepare skips both its database lookup and
        // registerUpload.
        super.setUploadInfo(uploadInfo);
        LogDao.getInstance().insert(uploadInfo); // 数据库执行插入动作
    }

    private String zipOrFallback(String srcDirPath, String zipFilePath, String fallback) {
        // On success the staging folder with the two inner zips is deleted and the combined zip is
        // returned; on failure the folder stays and the fallback path inside it is returned.
        if (zipDir(srcDirPath, zipFilePath)) {
            ImageUtils.delete(srcDirPath);
            return zipFilePath;
        }
        return fallback;
    }

    private UploadInfo resumePendingUpload(DownloadTask task) {
        // Walks stored records in order, deleting finished or invalid ones until the first
        // unfinished valid record, which is adopted and ends the scan. Later records are left as
        // they are; e.g. [finished A, valid B, C] deletes A, returns B and never looks at C.
        List<UploadInfo> uploadInfoList = LogDao.getInstance().getAllUploadInfo();
        if (uploadInfoList != null && uploadInfoList.size() != 0) {
            for (UploadInfo uploadInfo : uploadInfoList) {
                boolean isComplete = uploadInfo.isFinished();
                if(!isComplete && uploadInfo.isValid()) {
                    Log.e(TAG, "start resumeUpload uploadInfo=" + uploadInfo.toString());
                    super.setUploadInfo(uploadInfo);
                    task.setFileName(uploadInfo.getFileName());
                    task.setFilePath(uploadInfo.getFilePath());
                    // false makes base prepare ask the server for its part count before resuming.
                    task.setExtra(false);
                    return uploadInfo;
                }

                LogDao.getInstance().deleteByUploadId(uploadInfo.getUploadId());
            }
        }
        return null;
    }

    private SimpleDateFormat getDateFormat() {
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("yyyy_MM_dd-HH_mm_ss", Locale.getDefault());
        }
        return dateFormat;
    }

    private String getSdkLogDir() {
        // Only an existing path that is not a regular file counts; anything else yields an empty
        // string.
        String privateDir = LogFileManager.getLogDir();
        if (StringUtils.isEmpty(privateDir)) {
            return "";
        }

        File logDir = new File(privateDir);
        if (logDir.exists() && !logDir.isFile()) {
            return privateDir;
        }

        return "";
    }

    private String getUploadDir() {
        String privateDir = LogFileManager.getLogDir();

        File logDir = new File(privateDir);

        // The upload folder sits beside the log directory and is created when absent.
        File dstDir = new File(logDir.getParentFile(), "river_logs_upload");
        if (!dstDir.exists()) {
            dstDir.mkdirs();
        }

        return dstDir.getAbsolutePath();
    }

    private void switchToWifiUpload() {
        Log.d(TAG, "task upload need in wifi");
        // Sets the inherited interrupted flag and an offset of -1 on the upload file, then
        // schedules the job; callers return without calling base prepare.
        interrupted = true;
        uploadFile.setOffset(-1);

        LogStrategy.startWifiUpload(getUploadInfo(), getUploadConfig(), requestResult);
    }

    private boolean isConfigValid() {
        UploadConfig uploadConfig = getUploadConfig();
        if (uploadConfig == null) {
            return false;
        }

        // The game log is zipped only when the digest of product id, root status and the config's
        // model, level and path equals the config's sign.
        String signature = EncryptUtils.digest(
                SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID") +
                SdkInformation.getInstance().getRootStatus() +
                uploadConfig.getModel() +
                uploadConfig.getLevel() +
                uploadConfig.getPath()
        );
        return uploadConfig.getSign().equals(signature);
    }

    @Override
    protected void prepare(DownloadTask task) throws Exception {
        // Without an init result the task is left unprepared and no exception is raised.
        if (requestResult == null) { // 还没有拿到初始化服务接口的返回
            return;
        }

        // A positive inherited progress value skips config, resume and zipping, and goes straight
        // to base prepare.
        int partIndex = getProgress();
        if (partIndex > 0) { // 已有上传进度，走常规上传逻辑
            super.prepare(task);
            return;
        }

        // Config is taken only from a successful result; addUploadInfo below needs it for the
        // chunk size.
        if (requestResult.isSuccess()) {
            UploadConfig uploadConfig = requestResult.getUploadConfig();
            super.setUploadConfig(uploadConfig);
        }

        UploadInfo uploadInfo = resumePendingUpload(task);
        if (uploadInfo != null) { // 启动之前有未完成的上传记录
            if (uploadInfo.isModeOne()) { // wifi模式
                switchToWifiUpload();
            } else {
                super.prepare(task);
            }
            return;
        }

        // This check comes after the resume step, so stored records are resumed even when the new
        // result denies upload.
        if (!requestResult.isSuccess() || !requestResult.isAllowed()) {
            throw new BaseTaskHandler.ServerReturnException(requestResult.getMsg());
        }

        // 执行压缩
        String gameLogDir = requestResult.getUploadConfig().getPath();
        String sdkLogDir  = getSdkLogDir();

        // At least one source is needed: the game path comes from config and the SDK directory
        // from getSdkLogDir.
        if (StringUtils.isEmpty(sdkLogDir) && StringUtils.isEmpty(gameLogDir)) {
            throw new BaseTaskHandler.FileNotExistsException("log dir does not exist!!");
        }

        String dstDirPath = getUploadDir() + File.separator;
        String zipOutputPath = zipLogs(sdkLogDir, gameLogDir, dstDirPath);
        if (StringUtils.isEmpty(zipOutputPath)) {
            // The whole upload folder path, not only the staging folder, is passed to
            // ImageUtils.delete.
            ImageUtils.delete(dstDirPath);
            throw new BaseTaskHandler.FileNotExistsException("zip failed!!");
        } else {
            File desFile = new File(zipOutputPath);
            // The new record takes its id and token straight from the init result instead of going
            // through registerUpload, and uses the config's model as its mode.
            addUploadInfo(requestResult.getUploadId(), requestResult.getToken(), desFile, requestResult.getUploadConfig().getModel());

            if (getUploadInfo().isModeOne()) { // wifi模式
                switchToWifiUpload();
            } else {
                task.setFileName(desFile.getName());
                task.setFilePath(zipOutputPath);
                // true lets base prepare skip the server progress query for this fresh record.
                task.setExtra(true);
                super.prepare(task);
            }
        }
    }

    private String zipLogs(String sdkLogDirPath, String gameLogPath, String zipParentDir) {
        // 以当前时间命名压缩文件
        String zipFileName = getDateFormat().format(new Date());

        // Each run zips into a staging folder named with a yyyy_MM_dd-HH_mm_ss timestamp, and both
        // inner zips share that timestamp.
        File dstDirFile = new File(zipParentDir + "riversdk_log_" + zipFileName);
        dstDirFile.mkdir();
        String dstDirPath = dstDirFile.getAbsolutePath();

        String zippedGameLogPath = "";
        // The game log is included only with a non-empty path and a matching signature.
        if (!TextUtils.isEmpty(gameLogPath) && isConfigValid()) {
            zippedGameLogPath = zipGameLog(gameLogPath, dstDirPath + File.separator + zipFileName + "_gamelog.zip");
        }

        String zippedSdkLogPath = zipSdkLog(sdkLogDirPath,  dstDirPath + File.separator + zipFileName + "_sdklog.zip");
        boolean isZipSdkLogSucc = !TextUtils.isEmpty(zippedSdkLogPath);
        boolean isZipGameLogSucc = !TextUtils.isEmpty(zippedGameLogPath);
        // With both zips they are merged into one file beside the staging folder, and with only
        // one its path inside the staging folder is returned. With none, the empty string makes
        // prepare fail.
        if (isZipSdkLogSucc && isZipGameLogSucc) {
            String zipPath = new File(zipParentDir, zipFileName + "_riversdk_log" + ZIP_SUFFIX).getAbsolutePath();
            return zipOrFallback(dstDirPath, zipPath, zippedGameLogPath);
        } else if (isZipGameLogSucc) {
            return zippedGameLogPath;
        } else if (isZipSdkLogSucc) {
            return zippedSdkLogPath;
        }

        return "";
    }

    private String zipSdkLog(String srcDirPath, String zipFilePath) {
        // Fallbacks run in order: zip the whole directory, zip the single file getLogFile picks
        // from it, then copy that file next to the target, in which case the returned path is the
        // copy, not a zip.
        boolean isSucc = zipDir(srcDirPath, zipFilePath);
        if (isSucc) {
            return zipFilePath;
        } else {
            File logFile = getLogFile(srcDirPath);
            if (logFile == null) return "";

            isSucc = zipDir(logFile.getAbsolutePath(), zipFilePath);
            if (isSucc) return zipFilePath;

            return copyToZip(logFile, zipFilePath);
        }
    }

    private String zipGameLog(String gameLogPath, String zipFilePath) {
        if (TextUtils.isEmpty(gameLogPath)) return "";

        // A path that does not exist as given is tried relative to the private directory; a
        // missing or empty target yields an empty string.
        File dstLogFile = new File(gameLogPath);
        if (!dstLogFile.exists()) {
            String privateDir = LogFileManager.getPrivateDir("");
            File parentDir = new File(privateDir);
            dstLogFile = new File(parentDir, gameLogPath);

            if (!dstLogFile.exists()) return "";
        }

        long dstLogSize = ImageUtils.getSize(dstLogFile);
        if (dstLogSize <= 0) return "";

        // A directory is zipped whole, or copied when zipping fails and it is at most 50 MB.
        if (ImageUtils.isDirectory(dstLogFile)) { // 如果是文件夹
            if (zipDir(dstLogFile.getAbsolutePath(), zipFilePath)) { // 外部log文件夹直接压成zip
                return zipFilePath;
            } else {
                if (dstLogSize <= MAX_ZIP_SIZE) {  // 文件size <= 50M，直接copy
                    return copyToZip(dstLogFile, zipFilePath);
                } else {                           // 文件size > 50M，放弃
                    return "";
                }
            }
        } else {
            // A file over 50 MB, or one that fails to zip, falls through to getLogFile on its path
            // and then to the zip-or-copy steps.
            if (dstLogSize <= MAX_ZIP_SIZE) {
                if (zipDir(dstLogFile.getAbsolutePath(), zipFilePath)) {
                    return zipFilePath;
                }
            }

            File logFile = getLogFile(dstLogFile.getAbsolutePath());
            if (logFile == null) return "";

            boolean isSucc = zipDir(logFile.getAbsolutePath(), zipFilePath);
            if (isSucc) {
                return zipFilePath;
            } else {
                return copyToZip(logFile, zipFilePath);
            }
        }
    }

    private File getLogFile(String dirPath) {
        return LogFileManager.getLogFile(dirPath);
    }

    /**
     * The name must contain a dot, e.g. app.log becomes app_copy.log, written into the folder of
     * the intended zip.
     */
    private String copyToZip(File file, String zipFilePath) {
        String fileName = file.getName();
        int pos = fileName.lastIndexOf(".");
        fileName = fileName.substring(0, pos) + "_copy" + fileName.substring(pos);

        String dstDirPath = new File(zipFilePath).getParentFile().getAbsolutePath();
        String dstLogPath = new File(dstDirPath, fileName).getAbsolutePath();

        boolean isSucc = ImageUtils.copyFile(file.getAbsolutePath(), dstLogPath);
        if (!isSucc) return "";
        return dstLogPath;
    }

    /**
     * An IOException from ZipUtils counts as failure and returns false.
     */
    private boolean zipDir(String srcDirPath, String zipFilePath) {
        try {
            return ZipUtils.zip(srcDirPath, zipFilePath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }
}

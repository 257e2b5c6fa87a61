/*
 * One upload's progress record, the object LogDao stores and reads back: upload id and token,
 * parts done out of total, file name, path and size, and a mode number. isFinished and isValid let
 * callers skip records that are complete or lack an id or path.
 */
package com.lanrato.riversdk.core;

import android.text.TextUtils;

public class UploadInfo {

    private String uploadId = "";
    private String token = "";
    private int finishedParts;
    private int totalParts;
    private String fileName = "";
    private String filePath ="";
    private long fileSize;
    private int mode;

    /**
     * Leaves mode at 0, so a record built this way is never mode 1.
     */
    public UploadInfo(String uploadId, String token, int finishedParts, int totalParts, String fileName, String filePath, long fileSize){
        this.uploadId = uploadId;
        this.token = token;
        this.finishedParts = finishedParts;
        this.totalParts = totalParts;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
    }

    public UploadInfo(String uploadId, String token, int finishedParts, int totalParts, String fileName, String filePath, long fileSize, int mode){
        this.uploadId = uploadId;
        this.token = token;
        this.finishedParts = finishedParts;
        this.totalParts = totalParts;
        this.fileName = fileName;
        this.filePath = filePath;
        this.fileSize = fileSize;
        this.mode = mode;
    }

    public void setFinishedParts(int finishedParts) {
        this.finishedParts = finishedParts;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public int getMode() {
        return mode;
    }

    public String getToken() {
        return token;
    }

    public int getTotalParts() {
        return totalParts;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * Mode 1 is the value WifiUploadHandler looks for when it picks a record to resume.
     */
    public boolean isModeOne() {
        return mode == 1;
    }

    /**
     * A total of 0 never counts as finished, so a record whose part count is not yet known stays
     * resumable; for example 5 of 5 is finished, but 0 of 0 is not.
     */
    public boolean isFinished() {
        return totalParts > 0 && totalParts == finishedParts;
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a record read back with a null id or
     * path is invalid.
     */
    public boolean isValid() {
        return (!TextUtils.isEmpty(uploadId) && !TextUtils.isEmpty(filePath));
    }

    public String getFileName() {
        return fileName;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setTotalParts(int totalParts) {
        this.totalParts = totalParts;
    }

    public int getFinishedParts() {
        return finishedParts;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}

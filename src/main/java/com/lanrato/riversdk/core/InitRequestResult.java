/*
 * Holds the reply to an upload start request: a status code with message, an upload id and token,
 * an allow flag and the upload settings. Setters fill it and getters read it back, while
 * isSuccess, isFailed and isAllowed turn the integer codes into booleans.
 */
package com.lanrato.riversdk.core;

public class InitRequestResult {

    private int code;

    private String msg;

    private int result;

    private String uploadId;

    private int isAllowded;

    private String token;

    private UploadConfig uploadConfig;

    public int getCode() {
        return code;
    }

    public int getIsAllowed() {
        return isAllowded;
    }

    public String getMsg() {
        return msg;
    }

    public int getResult() {
        return result;
    }

    public String getToken() {
        return token;
    }

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public String getUploadId() {
        return uploadId;
    }

    /**
     * True only when the stored flag is exactly 1; 0 or any other value counts as not allowed.
     */
    public boolean isAllowed() {
        return isAllowded == 1;
    }

    /**
     * Success is code 1 and failure is code -1; any other code, including the default 0 of a fresh
     * object, makes both isSuccess and isFailed return false.
     */
    public boolean isSuccess() {
        return code == 1;
    }

    public boolean isFailed() {
        return code == -1;
    }

    @Override
    public String toString() {
        // uploadConfig is not included, so its settings never appear in this text.
        return "InitRequestResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result=" + result +
                ", uploadId='" + uploadId + '\'' +
                ", isAllowded=" + isAllowded +
                ", token='" + token + '\'' +
                '}';
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setIsAllowed(int isAllowed) {
        this.isAllowded = isAllowed;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUploadId(String uploadId) {
        this.uploadId = uploadId;
    }

    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }
}

/*
 * Drives a resumable chunked upload of one file on top of UploadTaskHandler, keeping progress in
 * an UploadInfo record that is mirrored to LogDao. prepare checks the file, then loads or
 * registers the record. It may ask the server how many parts it already holds, and sets partIndex
 * to the next part to send. For each chunk, uploadChunk tags the request with upload id, token,
 * part number and last-part flag, then parses the JSON reply into partResponse. onPartUploaded and
 * onUploadCompleted read that reply to advance progress or drop the finished record, and reset
 * clears the per-upload state.
 */
package com.lanrato.riversdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.net.chunks.BaseTaskHandler;
import com.lanrato.riversdk.core.net.chunks.DownloadTask;
import com.lanrato.riversdk.core.net.chunks.upload.UploadTaskHandler;
import com.lanrato.riversdk.core.LogDao;
import com.lanrato.riversdk.core.UploadInfo;
import com.lanrato.riversdk.core.InitRequestResult;
import com.lanrato.riversdk.core.PartResponse;
import com.lanrato.riversdk.core.UploadConfig;

import java.io.File;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 日志上传消息处理逻辑
 *
 */
public class BaseUploadHandler extends UploadTaskHandler {
    private static final String TAG = "LogUploadHttpHandler";

    /**
     * Number of the next part to send, counted from 1: prepare sets it to finishedParts + 1, and
     * after each successful reply it becomes the server-confirmed part plus one.
     */
    private int partIndex = 0;
    /**
     * Server-supplied slicing settings; when null or when its slice is not positive, getChunkSize
     * falls back to the default.
     */
    private UploadConfig uploadConfig;
    /**
     * Init result that registerUpload reads permission, token and upload id from; protected so
     * subclasses read it too.
     */
    protected InitRequestResult requestResult;
    /**
     * Progress record for the current file, stored in LogDao under its upload id; null until
     * prepare loads or registers one or a caller sets it.
     */
    private UploadInfo uploadInfo;
    /**
     * Reply to the most recent chunk, written by parsePartResponse and read by the part and
     * completion callbacks.
     */
    private PartResponse partResponse;

    public BaseUploadHandler(InitRequestResult requestResult) {
        this.requestResult = requestResult;
    }

    /**
     * 注册上传日志
     * @param requestResult 初始化服务的返回
     */
    private void registerUpload(InitRequestResult requestResult) throws Exception {
        // A reported failure is raised as a network error, and a result that is not successful or
        // not allowed is raised as a server error, so nothing is stored unless all three checks
        // pass.
        boolean isConnOk = requestResult.isFailed();
        if (isConnOk) {
            throw new BaseTaskHandler.NetException(requestResult.getMsg());
        }

        boolean isAccessAble = requestResult.isSuccess();
        boolean headCheckPassed = requestResult.isAllowed();
        if (!isAccessAble || !headCheckPassed) {// 无上传权限
            throw new BaseTaskHandler.ServerReturnException(requestResult.getMsg());
        }

        // 权限校验成功
        String token = requestResult.getToken();
        String uploadId = requestResult.getUploadId();

        // A new record starts with zero finished parts and a part count from the current file
        // length, e.g. a 600000-byte file with 262144-byte chunks gives 3 parts.
        File uploadFile = new File(this.uploadFile.getFilePath());
        UploadInfo uploadInfo = new UploadInfo(
                uploadId,
                token,
                0,
                LogRequestUtils.calcPartCount(uploadFile.length(), getChunkSize()),
                uploadFile.getName(),
                uploadFile.getAbsolutePath(),
                uploadFile.length()
        );
        this.uploadInfo = uploadInfo;
        LogDao.getInstance().insert(uploadInfo); // 数据库执行插入动作
    }

    /**
     * 刷新token
     * @param uploadId 上传ID
     */
    private void refreshToken(String uploadId) throws Exception {
        // Asks the server to create the upload again under the same id to get a fresh token. Every
        // path ends in an exception: on success the new token is first saved in memory and in the
        // database, so the current chunk is reported as failed while later parameters built from
        // uploadInfo carry the new token.
        InitRequestResult requestResult = LogRequestUtils.createUpload(uploadId);
        boolean isConnOk = requestResult.isFailed();
        if (isConnOk) {
            throw new BaseTaskHandler.ServerReturnException(requestResult.getMsg());
        }

        boolean isAccessAble = requestResult.isSuccess();
        boolean headCheckPassed = requestResult.isAllowed();
        if (isAccessAble && headCheckPassed) {
            String token = requestResult.getToken();
            uploadInfo.setToken(token);
            LogDao.getInstance().updateToken(uploadId, token); // 数据库执行更新动作
            throw new Exception("Invalid token!!");
        } else {
            throw new BaseTaskHandler.ServerReturnException(requestResult.getMsg());
        }
    }

    /**
     * Chunk size in bytes: a configured slice of 512 (KB) gives 524288, and with no config or a
     * slice of 0 or less DEFAULT_CHUNK_SIZE (262144) is used. Both the part count and the resume
     * offset are computed from this value.
     */
    @Override
    protected int getChunkSize() {
        // 返回配置的分块尺寸，如果没有配置，返回默认大小
        // 配置中的尺寸单位是kb，所以要乘以1024
        if(uploadConfig != null && uploadConfig.getSlice() > 0){
            return uploadConfig.getSlice() * 1024;
        }
        return LogRequestUtils.DEFAULT_CHUNK_SIZE;
    }

    /**
     * Returns false when the last reply is missing or unsuccessful. Otherwise the server's part
     * number becomes the finished count in memory and in LogDao, and the next part is one higher;
     * e.g. a reply with part 3 records 3 finished parts and moves partIndex to 4.
     */
    @Override
    protected boolean onPartUploaded() {
        if (partResponse != null && partResponse.isSuccess()) {
            partIndex = partResponse.getCurrentPart();
            uploadInfo.setFinishedParts(partIndex);
            LogDao.getInstance().updateFinishedParts(uploadInfo.getUploadId(), partIndex);

            partIndex++;
            return true;
        } else {
            return false;
        }
    }

    /**
     * The record is deleted only when the last reply succeeded and uploadInfo reports itself
     * finished; otherwise it stays in LogDao for a later resume.
     */
    @Override
    protected boolean onUploadCompleted() {
        if (partResponse != null && partResponse.isSuccess() && uploadInfo.isFinished()) {
            LogDao.getInstance().deleteByUploadId(uploadInfo.getUploadId());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the per-upload fields after the base reset and closes the LogDao instance;
     * uploadConfig and requestResult are kept.
     */
    @Override
    protected void reset() {
        super.reset();

        uploadInfo = null;
        partIndex = 0;
        partResponse = null;
        LogDao.getInstance().close();
    }

    public UploadConfig getUploadConfig() {
        return uploadConfig;
    }

    public void setUploadConfig(UploadConfig uploadConfig) {
        this.uploadConfig = uploadConfig;
    }

    public UploadInfo getUploadInfo() {
        return uploadInfo;
    }

    public void setUploadInfo(UploadInfo uploadInfo) {
        this.uploadInfo = uploadInfo;
    }

    /**
     * An absent or empty file is rejected before any record or server work, and a missing
     * in-memory record is looked up in LogDao by the task's file path.
     */
    @Override
    protected void prepare(DownloadTask task) throws Exception {
        File file = new File(uploadFile.getFilePath());
        if (!file.exists() || file.length() == 0) {
            throw new FileNotExistsException();
        }

        if (uploadInfo == null) {
            uploadInfo = LogDao.getInstance().getUploadInfo(task.getFilePath());
        }

        // With no stored record a new one is registered with zero finished parts, so the first
        // part sent is 1.
        if (uploadInfo == null) { // 全新的一次上传
            registerUpload(requestResult);
            partIndex = uploadInfo.getFinishedParts() + 1;

            // 开始上传
            super.prepare(task);
        } else {
            // A stored record is dropped when it is invalid, its size differs from the file, or it
            // is finished. prepare then starts over; this.prepare is a virtual call, so in a
            // subclass instance the subclass override is the one that runs.
            boolean isFileModified = !uploadInfo.isValid() || uploadInfo.getFileSize() != file.length();
            boolean isCompleted = uploadInfo.isFinished();

            // 修改或已传完 可能
            if (isFileModified || isCompleted) {
                LogDao.getInstance().deleteByUploadId(uploadInfo.getUploadId());
                uploadInfo = null;

                this.prepare(task);
            } else {
                // An extra of null or false makes the server be asked for its part count; an extra
                // of true skips that call and keeps the stored count.
                boolean isNeedGetTokenAndResume = task.getExtra() == null || !(Boolean) task.getExtra();
                if (isNeedGetTokenAndResume) {
                    prepareChunks(uploadInfo);
                }

                partIndex = uploadInfo.getFinishedParts() + 1;
                super.prepare(task);
            }
        }
    }

    /**
     * 续传前准备工作--通过相关标识获取上次上传退出时的有效分片数
     * @param uploadInfo 上传信息
     */
    private void prepareChunks(UploadInfo uploadInfo) throws Exception{
        // The server's count wins and is written back when it differs from the local one; -1 means
        // the resume request failed and is raised as a network error. Both offsets then point at
        // the start of the next part, e.g. 2 confirmed parts with 262144-byte chunks give offset
        // 524288.
        int localPartIndex = uploadInfo.getFinishedParts();
        int serverPartIndex = LogRequestUtils.resumeUpload(uploadInfo.getUploadId());
        if(serverPartIndex != -1){
            if(localPartIndex != serverPartIndex){
                uploadInfo.setFinishedParts(serverPartIndex);
                LogDao.getInstance().updateFinishedParts(uploadInfo.getUploadId(), serverPartIndex);
            }
        }else{
            throw new BaseTaskHandler.NetException();
        }

        long offset = serverPartIndex * getChunkSize();
        uploadFile.setStartOffset(offset);
        uploadFile.setOffset(offset);
    }

    /**
     * isLast is 1 only when the part being sent equals the record's total, e.g. part 3 of 3. After
     * the base class sends the chunk, a token error goes to refreshToken, which always throws, and
     * any other unsuccessful reply is thrown as a server error.
     */
    @Override
    protected void uploadChunk(byte[] bufferData, DownloadTask task) throws Exception {
        int isLast = partIndex == uploadInfo.getTotalParts() ? 1 : 0;
        task.setParams(buildParams(uploadInfo.getUploadId(), uploadInfo.getToken(), isLast, partIndex, getCurrentChunkSize()));
        super.uploadChunk(bufferData, task);

        parsePartResponse();

        if (partResponse != null) {
            if (partResponse.isSpecialError()) { // token无效，需要重新获取token
                refreshToken(uploadInfo.getUploadId());
            } else if(!partResponse.isSuccess()) { // 上传失败
                throw new BaseTaskHandler.ServerReturnException(partResponse.getMsg());
            }
        }
    }

    /**
     * Parameters are the common device and game fields plus upload id, token, part number,
     * last-part flag and chunk size, all as strings.
     */
    private Map<String, String> buildParams(String uploadId, String uploadToken, int isLastPart,
                                    int part, long size) {
        Bundle bundle = LogRequestUtils.buildCommonBundle();
        bundle.putString("uploadId", uploadId);
        bundle.putString("token", uploadToken);
        bundle.putString("partNumber", String.valueOf(part));
        bundle.putString("isLast", String.valueOf(isLastPart));
        bundle.putString("size", String.valueOf(size));

        return RequestEntity.obtain(bundle);
    }

    /**
     * Reads the inherited responseBody. An empty body or one that is not JSON leaves partResponse
     * as it was. A body without a data object throws after the new PartResponse is already stored
     * with code and result, so its part and msg stay unset.
     */
    private void parsePartResponse() {
        String response = this.responseBody;
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                partResponse = new PartResponse();
                partResponse.setCode(jsonObject.optInt("code"));
                partResponse.setResult(jsonObject.optInt("result"));

                JSONObject dataObj = jsonObject.getJSONObject("data");
                if (dataObj != null) {
                    partResponse.setCurrentPart(dataObj.optInt("part")); // 已成功上传的分块下标
                }
                partResponse.setMsg(jsonObject.optString("msg"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}

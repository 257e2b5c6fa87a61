/*
 * Static helpers for the log-upload HTTP calls: building the shared request parameters, posting
 * them through NetworkClient, and turning the JSON replies into values the handlers act on.
 * requestJson turns any I/O or JSON error into null, and each parser maps null to its failure
 * value: -1 for the resume count, or a code -1 result for create-upload. calcPartCount turns a
 * file size and chunk size into the number of parts a record expects.
 */
package com.lanrato.riversdk.core;

import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.RequestEntity;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.net.NetResult;
import com.lanrato.riversdk.core.net.NetworkClient;
import com.lanrato.riversdk.core.InitRequestResult;
import com.lanrato.riversdk.core.UploadConfig;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LogRequestUtils {
    private static final String TAG = "LogRequestUtils";
    /**
     * 256 KB in bytes, 262144; used when no positive slice is configured.
     */
    public static final int DEFAULT_CHUNK_SIZE = 1024 * 256;

    public static Bundle buildUploadBundle(String uploadId) {
        Bundle bundle = buildCommonBundle();
        bundle.putString("uploadId", uploadId);
        return bundle;
    }

    /**
     * Returns the part count the server holds for this upload, or -1 when the call fails or the
     * server reports no progress.
     */
    public static int resumeUpload(String uploadId) {
        Bundle bundle = buildCommonBundle();
        bundle.putString("uploadId", uploadId);
        JSONObject jsonObject = requestJson("https://logcenter.example/sdkLog/resumeUpload", RequestEntity.obtain(bundle));
        return parseResumeResult(jsonObject);
    }

    private static InitRequestResult requestCreateUpload(String uploadId) {
        Bundle bundle = buildCommonBundle();
        bundle.putString("uploadId", uploadId);

        // Unlike resumeUpload, this address is built from the configurable base URL.
        String url = ApiPaths.getBaseUrl() + "sdkInit/createUpload";
        RequestEntity requestEntity = RequestEntity.obtain(bundle);

        JSONObject jsonObject = requestJson(url, requestEntity);
        return parseCreateUploadResult(jsonObject);
    }

    /**
     * Public entry that refreshToken uses to get a new token for an existing upload id.
     */
    public static InitRequestResult createUpload(String uploadId) {
        return requestCreateUpload(uploadId);
    }

    public static InitRequestResult parseCreateUploadResult(JSONObject jsonObject) {
        LogHelper.i(TAG, " handleCreateUploadInfoSucc result = " + StringUtils.safeToString(jsonObject));

        // These defaults describe a network failure and are kept only when jsonObject is null; any
        // parsed reply overwrites code, msg and result.
        InitRequestResult initRequestResult = new InitRequestResult();
        initRequestResult.setMsg("network error!!");
        initRequestResult.setCode(-1);

        // 请求成功
        if (jsonObject != null) {
            int code = jsonObject.optInt("code");
            initRequestResult.setCode(code);
            initRequestResult.setMsg(jsonObject.optString("msg"));
            initRequestResult.setResult(jsonObject.optInt("result"));

            // 接口请求成功
            if (code == 1) {
                // Only code 1 reads data: token and upload id are filled only when isAllowed is 1,
                // and otherwise msg is replaced with a permission message.
                JSONObject dataJson = jsonObject.optJSONObject("data");
                int isAllowed = dataJson.optInt("isAllowed");
                initRequestResult.setIsAllowed(isAllowed);

                if (isAllowed == 1) {
                    initRequestResult.setToken(dataJson.optString("token"));
                    initRequestResult.setUploadId(dataJson.optString("uploadId"));
                } else { // isAllowed != 1 ，无上传日志权限
                    initRequestResult.setMsg("permission denied!!");
                }

                // config is a JSON string decoded with Gson; when it is empty an empty
                // UploadConfig is set, so callers of a code 1 result still get a config object.
                String config = dataJson.optString("config");
                if (!TextUtils.isEmpty(config)) {
                    UploadConfig uploadConfig = GsonProvider.getGson().fromJson(config, UploadConfig.class);
                    initRequestResult.setUploadConfig(uploadConfig);
                } else {
                    initRequestResult.setUploadConfig(new UploadConfig());
                }
            }
        }

        return initRequestResult;
    }

    private static int parseResumeResult(JSONObject jsonObject) {
        LogHelper.i(TAG, " handleGetUploadProgressSucc result = " + StringUtils.safeToString(jsonObject));

        // code=1 有上传进度信息
        if (jsonObject != null) {
            // Any code other than 1 means no progress is known and yields -1.
            int code = jsonObject.optInt("code");

            // 没有上传进度信息
            if (code != 1) {
                return -1;
            }

            JSONObject dataJson = jsonObject.optJSONObject("data");
            String parts = dataJson.optString("parts");
            // An empty parts list means nothing is stored yet, so the count is 0.
            if (TextUtils.isEmpty(parts)) {
                return 0;
            }

            // parts is a comma-separated list and its last entry is taken as the count, e.g.
            // "1,2,3" gives 3, and a single "5" gives 5 because lastIndexOf returns -1 and the
            // substring starts at 0.
            int partIndex = Integer.parseInt(parts.substring(parts.lastIndexOf(",") + 1));
            return partIndex;
        }

        return -1;
    }

    /**
     * 计算分块数
     * @param fileSize 文件大小
     * @param chunkSize 分块大小
     * @return 分块数
     */
    public static int calcPartCount(long fileSize, long chunkSize) {
        // Any size up to one chunk, including 0, counts as 1 part, and larger sizes round up; e.g.
        // 600000 bytes in 262144-byte chunks is 2 full parts plus a remainder, so 3.
        if(fileSize <= chunkSize){
            return 1;
        }else{
            long remainder = fileSize % chunkSize;
            long part = fileSize / chunkSize;
            part = remainder == 0 ? part : part + 1;
            return (int)part;
        }
    }

    public static Bundle buildCommonBundle() {
        // Every request carries the timestamp, game code, game id, pt code and device id. The
        // device id comes from the cached advertising id and is fetched from the platform only
        // when that is empty and the application is available.
        String currentTimeStamp = CommonUtils.currentTimeStamp();
        String gameCode = SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE");
        String ptCode = SdkInformation.getInstance().getConfigDataMap().getStringData("PTCODE");
        String gameId = SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID");
        String deviceId = SdkInformation.getInstance().getAdvertisingIdCache();
        if (StringUtils.isEmpty(deviceId) && RiverSDKApplicationProxy.getApplication() != null) {
            deviceId = SdkInformation.getInstance().fetchPlatformAdId(RiverSDKApplicationProxy.getApplication());
        }

        Bundle bundle = new Bundle();
        bundle.putString("timeStamp", currentTimeStamp);
        bundle.putString("gameCode", gameCode);
        bundle.putString("gameId", gameId);
        bundle.putString("ptCode", ptCode);
        bundle.putString("deviceId", deviceId);
        return bundle;
    }

    /**
     * Returns null on IOException or JSONException so the parsers treat it as a failed call; other
     * exceptions reach the caller.
     */
    private static JSONObject requestJson(String url,  Map<String, String> params) {
        try {
            NetResult netResult = NetworkClient.getInstance().request(url, params);
            return new JSONObject(netResult.getResponse());
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}

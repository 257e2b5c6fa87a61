/*
 * Sets up debug mode and logging at SDK startup. initDebug reads a boolean manifest meta-data
 * flag, passes it to FunctionListApi, sets the global log tag and then initialises LogHelper.
 * onCreate is an empty hook for subclasses.
 */
package com.lanrato.riversdk.core;

import android.content.Context;
import android.os.Build;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.BundleUtils;
import com.lanrato.riversdk.core.FunctionListApi;

import java.io.File;

public class ApplicationBase {

    protected void initDebug(Context context, String logTag) {
        boolean isDebug = BundleUtils.getMetaDataBoolean(context, "RiverSDK.DebugMode", false);
        FunctionListApi.setDebug(isDebug);

        LogHelper.LOG_TAG = logTag;
        File extFilesDir = context.getExternalCacheDir();
        // A log.txt file in the external cache directory makes the third LogHelper.init argument
        // true even when the meta-data flag is false. Below API 19, or without that directory,
        // only the flag decides.
        if (Build.VERSION.SDK_INT >= 19 && null != extFilesDir) {
            // 获取外部缓存目录路径
            String externalLogDirPath = extFilesDir.getAbsolutePath();
            // 拼接日志文件的完整路径
            String externalLogFilePath = externalLogDirPath + File.separator + "log.txt";
            File externalLogFile = new File(externalLogFilePath);
            boolean logFileExist = externalLogFile.exists();

            if (isDebug || logFileExist) {
                LogHelper.init(context, logTag, true);
            } else {
                LogHelper.init(context, logTag, false);
            }
        } else {
            LogHelper.init(context, logTag, isDebug);
        }
    }

    public void onCreate(Context mContext) {
    }
}

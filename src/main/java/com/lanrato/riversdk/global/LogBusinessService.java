/*
 * Business service that reads the SDK_LOG section of a JSON config and passes the parsed upload
 * settings to LogStrategy. prepare parses the section once and caches it. execute falls back to
 * parsing its own argument when the cache is empty, and it runs for any Context, not only an
 * Activity.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.business.BaseBusinessService;
import com.lanrato.riversdk.core.LogRequestUtils;
import com.lanrato.riversdk.core.LogStrategy;

import org.json.JSONObject;

public class LogBusinessService extends BaseBusinessService<Object> {

    private static final String TAG = "LogBusinessService";
    private JSONObject cachedData;

    /**
     * Exceptions from parseData are logged and become a null return, which prepare reports as
     * false.
     */
    private JSONObject parseJsonData(JSONObject jsonObj) {
        JSONObject originJsonObj = null;
        try {
            originJsonObj = parseData("SDK_LOG", jsonObj);
        } catch (Exception e) {
            LogHelper.w(TAG, "parse jsonData error!!");
        }

        return originJsonObj;
    }

    @Override
    public boolean prepare(JSONObject jsonObj) {
        boolean result = false;

        if (jsonObj != null) {
            cachedData = parseJsonData(jsonObj);
            result = (cachedData != null);
        }
        return result;
    }

    @Override
    public void execute(Context context, JSONObject jsonObj, Object data) {
        if (cachedData == null) {
            cachedData = parseJsonData(jsonObj);
        }
        LogStrategy.handleInitResult(context, LogRequestUtils.parseCreateUploadResult(cachedData));
    }

    @Override
    public int getPriority() {
        return 1;
    }

    @Override
    public String getName() {
        return TAG;
    }
}

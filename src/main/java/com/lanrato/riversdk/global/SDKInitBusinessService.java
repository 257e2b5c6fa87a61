/*
 * Business service that parses its JSON config and applies the result to PrivacyManager as SDK
 * init info. prepare caches the parsed object and reports whether parsing succeeded. execute
 * reuses the cache, or parses its own argument when the cache is null, and passes the result on
 * even if it is still null.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.business.BaseBusinessService;
import com.lanrato.riversdk.global.PrivacyManager;

import org.json.JSONObject;

public class SDKInitBusinessService extends BaseBusinessService<Object> {

    private static final String TAG = "SDKInitBusinessService";
    private JSONObject cachedData;

    private JSONObject parseJsonData(JSONObject jsonObj) {
        JSONObject originJsonObj = null;
        try {
            originJsonObj = parseData("", jsonObj);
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

        // No Activity check is made, so this works with any Context, including an application
        // context.
        PrivacyManager.getInstance().applySdkInitInfo(context,cachedData);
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

/*
 * Business service that extracts the sdkPopup section from a JSON config and gives it to
 * GlobalPopupManager to show a popup. prepare parses and caches the section and returns whether
 * parsing gave a result. execute parses lazily when nothing is cached.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.business.BaseBusinessService;
import com.lanrato.riversdk.global.GlobalPopupManager;

import org.json.JSONObject;

public class PopupBusinessService extends BaseBusinessService<Object> {

    private static final String TAG = "PopupBusinessService";
    private JSONObject cachedData;

    private JSONObject parseJsonData(JSONObject jsonObj) {
        JSONObject originJsonObj = null;
        try {
             originJsonObj = parseData("sdkPopup", jsonObj);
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
        // The popup is shown only for an Activity context; for any other Context the parsed data
        // is still cached but nothing is displayed.
        if (context instanceof Activity) {
            GlobalPopupManager.getInstance().show((Activity) context, cachedData);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getPriority() {
        // This service has the same priority, 2, as the float view and score services; the log and
        // init services return 1.
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }
}

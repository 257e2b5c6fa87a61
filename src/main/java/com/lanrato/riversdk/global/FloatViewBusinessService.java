/*
 * Business service that pulls the riverSdk section out of a JSON config and uses it to show a
 * floating view for the current role. prepare parses the section and caches it ahead of time, then
 * reports whether that worked. execute reuses the cache, parses on demand if the cache is still
 * null, and does nothing unless it is given an Activity.
 */
package com.lanrato.riversdk.global;

import android.app.Activity;
import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.business.BaseBusinessService;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.global.floatview.FloatViewManager;

import org.json.JSONObject;

public class FloatViewBusinessService extends BaseBusinessService<RoleData> {

    private static final String TAG = "FloatViewBusisService";
    private JSONObject cachedData;

    /**
     * Any exception from parseData is logged and turned into a null result, so callers check for
     * null instead of catching.
     */
    private JSONObject parseJsonData(JSONObject jsonObj) {
        JSONObject originJsonObj = null;
        try {
            originJsonObj = parseData("riverSdk", jsonObj);
        } catch (Exception e) {
            LogHelper.w(TAG, "parse jsonData error!!");
        }

        return originJsonObj;
    }

    @Override
    public boolean prepare(JSONObject jsonObj) {
        boolean result = false;

        if (jsonObj != null) {
            // A null result here makes prepare return false and leaves the cache empty for execute
            // to retry.
            cachedData = parseJsonData(jsonObj);
            result = (cachedData != null);
        }
        return result;
    }

    @Override
    public void execute(Context context, JSONObject jsonObj, RoleData data) {
        if (context instanceof Activity) {
            // The manager is initialised with the application context, not the activity, before
            // each show.
            FloatViewManager.getInstance().init(context.getApplicationContext());
            Activity activity=(Activity)context;
            if (cachedData==null){
                cachedData=parseJsonData(jsonObj);
            }
            FloatViewManager.getInstance().saveInfoAndShow(activity,data,cachedData);
        }
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public String getName() {
        return TAG;
    }
}

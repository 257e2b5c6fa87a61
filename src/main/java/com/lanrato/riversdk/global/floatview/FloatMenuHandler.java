/*
 * Implements the floating menu listener. The function list is fetched through EventTracker, parsed
 * with Gson into a FunctionInfo, cached with its SDK url in AccountCacheManager, and passed to the
 * caller's callback. A menu item click clears that item's red-point flag, reports the click, and
 * opens the item's forward link in a browser or a webview, depending on the item's open mode. The
 * red-point flags live in the FunctionInfo objects: hasRedPoint reads the same flags that a click
 * clears, and the cached list is rewritten after each clear.
 */
package com.lanrato.riversdk.global.floatview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.GsonProvider;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ResultCallback;
import com.lanrato.riversdk.core.FloatMenuListener;
import com.lanrato.riversdk.core.floatview.model.FunctionInfo;
import com.lanrato.riversdk.core.floatview.model.MenuFunctionInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.floatview.GameHelperActivity;
import com.lanrato.riversdk.global.floatview.EventTracker;
import com.lanrato.riversdk.global.AccountCacheManager;
import com.lanrato.riversdk.global.webview.WebViewLauncher;
import com.google.gson.Gson;

import org.json.JSONObject;

public class FloatMenuHandler implements FloatMenuListener {
    public static final String TAG;
    public static final String USER_CENTER_TYPE = "user_center";

    static {
        TAG = "a";
    }

    @Override
    public boolean openGameHelper (Activity act, FunctionInfo funcInfo) {
        // Nothing from funcInfo is passed to the helper screen, and the call always reports the
        // request as handled.
        Intent intent = new Intent(act, GameHelperActivity.class);
        act.startActivity(intent);
        return  true;
    }

    @Override
    public boolean hasRedPoint(FunctionInfo funcInfo) {
        // Returns true at the first child whose flag is exactly "1". A null info, null list or
        // empty list gives false.
        if (funcInfo != null && funcInfo.getFunction_lists() != null && funcInfo.getFunction_lists().size() != 0) {
            int childSize = funcInfo.getFunction_lists().size();
            int i = 0;
            for (;i < childSize;i++) {
                // Each list element must be a MenuFunctionInfo; any other element type throws
                // ClassCastException here.
                MenuFunctionInfo menuFunctionInfo = (MenuFunctionInfo) funcInfo.getFunction_lists().get(i);
                String hasRePoint = menuFunctionInfo.getHAS_RED_POINT();
                if ("1".equals(hasRePoint)) {
                    return true;
                }
            }
        }
        return  false;
    }

    private void clearRedPoint(Activity act, FunctionInfo functionInfo, MenuFunctionInfo menuFunctionInfo) {

        // Acts only when the flag is exactly "1", so a second click on the same item neither calls
        // the server again nor rewrites the cache.
        if (menuFunctionInfo != null) {
            String hasRePoint = menuFunctionInfo.getHAS_RED_POINT();
            if ("1".equals(hasRePoint)) {
                menuFunctionInfo.setHAS_RED_POINT("0");
                // The flag is changed on the passed item, and then the whole functionInfo is
                // cached. The cache carries the change only when that item is one of
                // functionInfo's list entries.
                setUnreadState(act, menuFunctionInfo.getFUNCTION_CONFIG_ID());
                //save change
                saveFunctionInfo(act, functionInfo);
            }
        }
    }

    private void saveFunctionInfo(Activity act, FunctionInfo functionInfo) {
        AccountCacheManager.getInstance().setFloatViewFunInfo(act, functionInfo);
    }

    @Override
    public void statisticClick(Activity act, String ext, String function_name, String functionType) {
        LogHelper.w(TAG, "statisticClick ext=" + ext + " function_name=" + function_name + " functionType=" + functionType);
        // Clicks with an empty type are logged but never sent to EventTracker.
        if (StringUtils.isEmpty(functionType )){
            return;
        }
        EventTracker.reportClick(act, ext, function_name, functionType);
    }

    @Override
    public void getFunctionList(final Context context, final ResultCallback<FunctionInfo> callback) {
        // The result arrives later through this callback. Error and failure codes go through to
        // the caller unchanged.
        EventTracker.fetchSdkParam(context,new ResultCallback<JSONObject>() {

            @Override
            public void onError(int errorCode, String errorMsg) {
                LogHelper.e(TAG, "getFunsList onError code=" + errorCode + " msg = " + errorMsg);
                callback.onError(errorCode, errorMsg);
            }

            @Override
            public void onFailure(int stateCode, String errorMsg) {
                LogHelper.w(TAG, "getFunsList onFailure statusCode = " + stateCode + " error msg = " + errorMsg);
                callback.onFailure(stateCode, errorMsg);
            }

            @Override
            public void onSuccess(int stateCode, JSONObject jsonObject) {
                LogHelper.i(TAG, "getFunsList onSuccess statusCode = " + stateCode + " jsonObject = " + StringUtils.safeToString(jsonObject));
                FunctionInfo info =null;
                if (jsonObject == null ) {
                    // A missing body is treated as an error with code 0, not passed on as a null
                    // success.
                    callback.onError(0, "server error!!!");
                    return;
                }

                Gson gson = GsonProvider.getGson();
                try {
                    info =  gson.fromJson(jsonObject.toString(), FunctionInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure is reported as code 0 with the exception text, and nothing
                    // is cached.
                    callback.onError(0,e.toString());
                    return;
                }

                if (info != null) {
                    // cache the sdk url and the function list
                    AccountCacheManager.getInstance().setFloatViewUrl(context, info.getSdk_url());
                    AccountCacheManager.getInstance().setFloatViewFunInfo(context, info);
                }
                // Success is always reported with code 1, whatever stateCode the server returned.
                callback.onSuccess(1, info);
            }
        });
    }



    @Override
    public boolean onMenuItemClick(Activity act, FunctionInfo functionInfo, MenuFunctionInfo menuFunctionInfo) {

        // False is returned only here. Every later path returns true, even when the open mode is
        // neither "browser" nor "webview" and nothing opens.
        if (functionInfo == null || menuFunctionInfo == null) {
            return false;
        }
        String functionType = menuFunctionInfo.getFUNCTION_TYPE();
        String functionOpen = menuFunctionInfo.getFUNCTION_OPEN();
        String function_name = menuFunctionInfo.getFUNCTION_NAME();
        String url = menuFunctionInfo.getFORWARD_LINK();

        Bundle bundle = new Bundle();
        // Both launchers read the forward link from this bundle under "url".
        bundle.putString("url", url);

        clearRedPoint(act, functionInfo, menuFunctionInfo);//隐藏红点
        statisticClick(act, "1", function_name, functionType);//关键事件埋点(统计)

        if (USER_CENTER_TYPE.equals(menuFunctionInfo.getFUNCTION_TYPE())) {
            RiverDataMonitor.getInstance().trackUserCenter("open");
        }

        if ("browser".equals(functionOpen)) {
            WebViewLauncher.openInBrowser(act, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
        } else if ("webview".equals(functionOpen)) {
            WebViewLauncher.openWebView(act, WebViewUtil.WebType.FLOATVIEW_MENU, bundle);
        }

        return true;
    }

    /**
     * An empty config id is only logged. Otherwise EventTracker asks the server to clear that
     * item's red point.
     */
    public void setUnreadState(Activity context, String configId) {
        LogHelper.w(TAG, "setUnreadState configId=" + configId);
        if (StringUtils.isEmpty(configId)) {
            return;
        }
        EventTracker.clearRedPoint(context, configId);
    }
}

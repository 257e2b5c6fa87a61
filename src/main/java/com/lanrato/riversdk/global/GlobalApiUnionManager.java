/*
 * Singleton ApiUnionManager for the global SDK. Its static block registers five business services
 * with the base class. Its overrides send the SDK init and enter-server requests through the
 * inherited sendRequest, to paths under the ApiPaths base URL.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.core.api.ApiUnionManager;
import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.global.LogBusinessService;
import com.lanrato.riversdk.global.SDKInitBusinessService;
import com.lanrato.riversdk.global.FloatViewBusinessService;
import com.lanrato.riversdk.global.PopupBusinessService;
import com.lanrato.riversdk.global.ScoreBusinessService;

import java.util.Map;

/**
 * 全局游戏事件管理器
 */
public class GlobalApiUnionManager extends ApiUnionManager {
    private static final String TAG = "GlobalApiUnionManager";

    static {
        //FloatViewBusiness的注册
        ApiUnionManager.register(new FloatViewBusinessService());
        //PopupBusiness的注册
        ApiUnionManager.register(new PopupBusinessService());
        //ScoreBusiness的注册
        ApiUnionManager.register(new ScoreBusinessService());
        //LogBusiness的注册
        ApiUnionManager.register(new LogBusinessService());
        //SDKInit相关的注册
        ApiUnionManager.register(new SDKInitBusinessService());
    }

    /**
     * The holder class gives one lazily created instance without locking, and the first call also
     * initializes this class, which runs the static registration block.
     */
    public static GlobalApiUnionManager getInstance() {
        return SingletonHolder.instance;
    }

    private GlobalApiUnionManager() {

    }

    @Override
    public String getTag() {
        return TAG;
    }

    @Override
    public void initSdk(Context context, Map<String, String> param) {
        // Request type 1 carries no role. The URL is rebuilt on each call, so it follows the base
        // URL set during InitSDKParamsTask, giving the base plus "sdkInit".
        sendRequest(context, 1, null, ApiPaths.getBaseUrl() + "sdkInit", param);
    }

    @Override
    public void enterServer(Context context, RoleData role, Map<String, String> param) {
        // Request type 2 carries the role and targets "sdkInit/enterServer" under the same base
        // URL.
        sendRequest(context, 2, role, ApiPaths.getBaseUrl() + "sdkInit/enterServer", param);
    }

    private static class SingletonHolder {
        public final static GlobalApiUnionManager instance = new GlobalApiUnionManager();
    }




}

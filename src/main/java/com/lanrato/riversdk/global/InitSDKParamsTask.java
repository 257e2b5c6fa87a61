/*
 * Loads the SDK configuration, then sets up everything that reads it: server domain parts, the API
 * base URL, registered Google Play pay URLs, user data, locale and the core manager. The steps are
 * ordered because later ones use values assigned by earlier ones, starting with the config bundle.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.core.constant.ApiPaths;
import com.lanrato.riversdk.core.helper.CoreInitManager;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.net.NetRequestConfig;
import com.lanrato.riversdk.core.RouterInitTask;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.ServerUrls;
import com.lanrato.riversdk.global.model.GlobalUserInfo;
import com.lanrato.riversdk.global.LocaleUtils;

public class InitSDKParamsTask extends RouterInitTask {
    private static final String TAG = "InitSDKParamsTask";

    private Context appContext;
    private GlobalSDKApi sdkApi;

    public InitSDKParamsTask(Context appContext, GlobalSDKApi sdkApi) {
        super(TAG, 3, true);
        this.appContext = appContext;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // Must come first, because the data bundle read below for the domain settings is filled by
        // this init.
        SdkInformation.getInstance().init(appContext, "com.lanrato.riversdk.core.config.SDKConfig");
        SdkInformation.getInstance().setBuildModel(com.lanrato.riversdk.common.utils.DeviceInfoUtils.getBuildModel());



        //初始化服务器环境，在读取完SdkInformation里的数据后(配置数据要求存在)
        ServerUrls.tld = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.TLD", "com");
        // Defaults apply when a key is missing, so with no "RiverSDK.TLD" entry the top-level
        // domain stays "com".
        ServerUrls.sld = SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.SLD", "37games");
        // The static base URL is assigned only after tld and sld are set, and
        // GlobalApiUnionManager later builds its request URLs from ApiPaths.
        ApiPaths.baseUrl = ServerUrls.getApiBaseUrl();
        registerGooglePlayUrls();

        //重置并读取用户相关数据
        UserInformation.getInstance().reset(appContext);
        UserInformation.getInstance().init(appContext);

        GlobalUserInfo.getInstance().init(appContext);


        LocaleUtils.applyLocale(appContext);

        CoreInitManager.getInstance().init(appContext);
    }

    private void registerGooglePlayUrls() {
        // Registers four Google Play endpoints under the pay base URL. This is called after tld
        // and sld are assigned.
        NetRequestConfig.registerUrl(ServerUrls.getPayBaseUrl() + "google_play/submit");
        NetRequestConfig.registerUrl(ServerUrls.getPayBaseUrl() + "google_play/callback");
        NetRequestConfig.registerUrl(ServerUrls.getPayBaseUrl()+ "google_play/submitAsync");
        NetRequestConfig.registerUrl(ServerUrls.getPayBaseUrl() + "google_play/callbackAsync");
    }
}

/*
 * Router init task that starts the ad SDK through GlobalSDKApi, using the configuration map held
 * by SdkInformation, and then initializes the pay report sender with the same application context.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.report.IasPayReportSender;
import com.lanrato.riversdk.core.RouterInitTask;
import com.lanrato.riversdk.global.GlobalSDKApi;

public class ADPluginInitTask extends RouterInitTask {
    public static final String TAG = "ADPluginInitTask";
    private Context appContext;
    private GlobalSDKApi sdkApi;

    public ADPluginInitTask(Context appContext, GlobalSDKApi sdkApi){
        super(TAG);
        this.appContext = appContext;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // The config map is read when the task runs, not when it is built, so it reflects whatever
        // SdkInformation holds at that moment.
        sdkApi.initAdSdk(appContext, SdkInformation.getInstance().getConfigDataMap());
        //IasPayReportSender
        IasPayReportSender.getInstance().init(appContext);
    }
}

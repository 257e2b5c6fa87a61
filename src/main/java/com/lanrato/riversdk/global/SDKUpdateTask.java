/*
 * Runs the update check unless the config sets "RiverSDK.CloseUpdate". It builds the startup check
 * URL from the SDK base URL, loads the dialog texts from string resources and hands them to
 * UpdateChecker.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.helper.UpdateChecker;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.RouterInitTask;
import com.lanrato.riversdk.global.GlobalSDKApi;
import com.lanrato.riversdk.global.ServerUrls;

public class SDKUpdateTask extends RouterInitTask {
    private static final String TAG = "SDKUpdateTask";

    private Context appContext;
    private GlobalSDKApi sdkApi;

    public SDKUpdateTask(Context appContext, GlobalSDKApi sdkApi){
        super(TAG);
        this.appContext = appContext;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        //1、是否关闭版本检查 closeUpdate=true 关闭版本检查
        boolean closeUpdate = SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.CloseUpdate");
        // The flag is read with the getBoolData form that takes no default, unlike OtherInitTask,
        // and is logged before the decision.
        LogHelper.d(TAG, "closeUpdate:" + closeUpdate);
        if (!closeUpdate) {
            String url = ServerUrls.getSdkBaseUrl() + "startup_login_cv";
            // Resolved by resource name at run time and passed as the network error, explanation
            // and button texts, in that order.
            String networkError = ResourceUtils.getString(appContext, "g1_sdk_update_dialog_text");
            String explainText = ResourceUtils.getString(appContext, "g1_sdk_update_message");
            String updateText = ResourceUtils.getString(appContext, "g1_sdk_update_btn_text");
            UpdateChecker.checkUpdate(appContext, url, networkError, explainText, updateText);
        }
    }
}

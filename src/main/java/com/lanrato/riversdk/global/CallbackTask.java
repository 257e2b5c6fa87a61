/*
 * Reports an SDK init event to the data monitor, then passes the app context, the config data
 * bundle and the callback registered under INIT to GlobalSDKApi.handleInit.
 */
package com.lanrato.riversdk.global;

import android.content.Context;
import android.os.Process;

import com.lanrato.riversdk.core.callback.SDKCallback;
import com.lanrato.riversdk.core.callback.SDKCallbackInstance;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.RouterInitTask;
import com.lanrato.riversdk.global.GlobalSDKApi;

public class CallbackTask extends RouterInitTask {
    private static final String TAG = "CallbackTask";
    private Context appContext;

    private GlobalSDKApi sdkApi;

    public CallbackTask(Context appContext, GlobalSDKApi sdkApi){
        super(TAG, 4, true);
        // Runs at default thread priority, while OtherInitTask lowers itself to background
        // priority.
        setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
        this.appContext = appContext;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        RiverDataMonitor.getInstance().trackSDKInit();
        sdkApi.handleInit(appContext,
                SdkInformation.getInstance().getDataBundle(),
                (SDKCallback) SDKCallbackInstance.getInstance().getCallback(SDKCallbackInstance.SDKCallbackType.INIT));
    }
}

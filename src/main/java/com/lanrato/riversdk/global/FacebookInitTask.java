/*
 * Router init task whose only work is passing the stored application context to GlobalSDKApi for
 * Facebook initialization.
 */
package com.lanrato.riversdk.global;

import android.content.Context;

import com.lanrato.riversdk.core.RouterInitTask;
import com.lanrato.riversdk.global.GlobalSDKApi;

public class FacebookInitTask extends RouterInitTask {
    private static final String TAG = "FacebookInitTask";
    private Context appContext;

    private GlobalSDKApi sdkApi;

    public FacebookInitTask(Context appContext, GlobalSDKApi sdkApi){
        super(TAG);
        this.appContext = appContext;
        this.sdkApi = sdkApi;
    }

    @Override
    public void execute() {
        // Context and API are captured at construction, and nothing else is read when the task
        // runs.
        sdkApi.facebookInit(appContext);
    }
}

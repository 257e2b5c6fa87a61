package com.lanrato.riversdk.core.result.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Receives the activity results the SDK API is given. No handler registers with it yet, so it
 * only records each result in the log.
 */
public class ResultDispatcher {

    public static final String TAG = "ResultDispatcher";

    /**
     * Created when the class loads, so getInstance needs no lock.
     */
    private static final ResultDispatcher INSTANCE = new ResultDispatcher();

    public static ResultDispatcher getInstance() {
        return INSTANCE;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogHelper.d(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " activity=" + activity);
    }

    /**
     * The context is ignored; this only logs.
     */
    public void cleanup(Context context) {
        LogHelper.d(TAG, "cleanup");
    }
}

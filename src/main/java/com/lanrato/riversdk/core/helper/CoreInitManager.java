package com.lanrato.riversdk.core.helper;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.monitor.dao.WebOperationsDao;

/**
 * Opens the core's stores once the SDK config is loaded: the web-operation records that the
 * later init tasks report.
 */
public class CoreInitManager {

    public static final String TAG = "CoreInitManager";

    private static final CoreInitManager INSTANCE = new CoreInitManager();

    public static CoreInitManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        LogHelper.d(TAG, "init");
        // The store gets the application context, so it holds no activity. This must run after the
        // SDK config is loaded.
        WebOperationsDao.getInstance().init(context.getApplicationContext());
    }
}

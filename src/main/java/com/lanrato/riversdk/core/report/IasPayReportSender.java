package com.lanrato.riversdk.core.report;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Sender of in-app purchase reports; the ad plugin task starts it with the application context
 * once the ad SDKs are up.
 */
public class IasPayReportSender {
    public static final String TAG = "IasPayReportSender";

    /**
     * volatile so that, with the double-checked lock, no thread sees a partly built instance.
     */
    private static volatile IasPayReportSender instance;

    private Context appContext;

    private IasPayReportSender() {
    }

    public static IasPayReportSender getInstance() {
        if (instance == null) {
            synchronized (IasPayReportSender.class) {
                if (instance == null) {
                    instance = new IasPayReportSender();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        // Keeps the application context, not the one passed, so a passed Activity is not held for
        // the singleton's lifetime. A later init replaces it.
        appContext = context.getApplicationContext();
        LogHelper.d(TAG, "init " + appContext.getPackageName());
    }
}

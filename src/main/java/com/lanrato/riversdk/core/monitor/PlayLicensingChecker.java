/*
 * Runs a Google Play licensing check through LicensingClient and reports the outcome as a
 * statistics event. One lazily created instance holds the client, a result callback and a Handler
 * bound to the main looper. checkAccess posts the license check to the main thread. The callback
 * tracks allow and deny results, and for reason 291 it schedules further checkAccess calls
 * DELAY_TIME ms apart until retryIndex reaches RETRY_COUNT. Application errors are only logged.
 */
package com.lanrato.riversdk.core.monitor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.licensing.LicensingCallback;
import com.lanrato.riversdk.core.licensing.LicensingClient;

import java.util.HashMap;
import java.util.Map;

public class PlayLicensingChecker {
    
    public static final String TAG = "PlayLicensingChecker";
    
    private static final byte[] SALT = new byte[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    
    public static final int RETRY_COUNT=3;
    public static final long DELAY_TIME = 500L;
    
    /**
     * Counts scheduled retries. It is an instance field, so the count lasts as long as the
     * singleton.
     */
    private int retryIndex;
    
    private LicensingClient playLicensingApi;
    private LicensingCallback resultCallback;
    private Handler handler;
    
    private static volatile PlayLicensingChecker instance = null;
    
    /**
     * The API key is read from the SdkInformation config once, here, so it stays fixed for the
     * life of the instance.
     */
    private PlayLicensingChecker(Context context) {
        // 读取google apikey配置
        SdkInformation info = SdkInformation.getInstance();
        String apiKey = info.getConfigDataMap().getStringData("GOOGLE_API_KEY");
        
        playLicensingApi = new LicensingClient(context, SALT, apiKey);
        resultCallback = new LicensingResultCallback();
        handler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Double-checked locking on the volatile field builds the instance once. Only the context from
     * the first call is used, and later arguments are ignored.
     */
    public static PlayLicensingChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (PlayLicensingChecker.class) {
                if (instance == null) {
                    instance = new PlayLicensingChecker(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * Posting to the main-looper handler makes checkLicense run on the main thread, whichever
     * thread calls this.
     */
    public void checkAccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                playLicensingApi.checkLicense(resultCallback);
            }
        });
    }
    
    private class LicensingResultCallback implements LicensingCallback {

        @Override
        public void allow(int reason) {
            LogHelper.i(TAG, "the app has pass the google play licensing!");
            
            Map<String, Object> params = new HashMap<>();
            params.put("isAllow", "1");
            RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "play_licensing", params);
        }

        @Override
        public void dontAllow(int reason) {
            // 291 表示需要重试
            if (reason != 291) {
                LogHelper.w(TAG, "the app don't pass the google play licensing!");
                
                Map<String, Object> params = new HashMap<>();
                params.put("isAllow", "0");
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_statistics", "play_licensing", params);
            } else {
                // 重试
                if (retryIndex >= RETRY_COUNT) {
                    LogHelper.w(TAG, "play licensing retry count reach max limit! check access failed!");
                    return;
                } 
                
                // With RETRY_COUNT 3, retryIndex goes 0→1, 1→2, 2→3 over three retries. A fourth
                // 291 finds 3 >= 3, logs a warning and tracks no event.
                retryIndex++;
                // After 500 ms the retry calls checkAccess, which posts the check again to the
                // same handler.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.i(TAG, "retry count=" + retryIndex);
                        checkAccess();
                    }
                }, DELAY_TIME);
            }
        }

        @Override
        public void applicationError(int errorCode) {
            // No event is tracked for errors, so they do not appear in play_licensing statistics.
            LogHelper.w(TAG, "play licensing occured error! errorCode=" + errorCode);
        }
        
    }

}

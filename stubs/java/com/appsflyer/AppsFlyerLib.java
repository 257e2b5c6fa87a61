// Stand-in for the AppsFlyer SDK (af-android-sdk). There is no AppsFlyer server here: start()
// delivers the conversion data a test configured through setConversionData, or else the JSON object
// in the system property standin.appsflyer.conversionData (a failure when neither was set),
// logEvent accepts (and only logs) the events of a started instance, and the install id (AppsFlyer
// UID) is made and stored on the device as the library does.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerLib {

    public static final String TAG = "AppsFlyerLib";

    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String devKey;
    private AppsFlyerConversionListener conversionListener;
    private Map<String, Object> conversionData;
    private boolean started;

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getSdkVersion() {
        return "6.12.2";
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        this.conversionListener = listener;
        return this;
    }

    /**
     * Stand-in configuration: the conversion data the AppsFlyer server would answer with.
     */
    public void setConversionData(Map<String, Object> data) {
        this.conversionData = data == null ? null : new HashMap<>(data);
    }

    public void start(Context context) {
        if (devKey == null || devKey.isEmpty()) {
            Log.w(TAG, "start: no dev key, AppsFlyer is not started");
            return;
        }
        started = true;
        final AppsFlyerConversionListener listener = conversionListener;
        if (listener == null) {
            return;
        }
        final Map<String, Object> data = conversionData != null ? conversionData : propertyConversionData();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    listener.onConversionDataSuccess(new HashMap<>(data));
                } else {
                    listener.onConversionDataFail("no conversion data");
                }
            }
        });
    }

    /**
     * The conversion data of the system property standin.appsflyer.conversionData, or null.
     */
    private static Map<String, Object> propertyConversionData() {
        String text = System.getProperty("standin.appsflyer.conversionData");
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(text);
            Map<String, Object> data = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                data.put(key, object.get(key));
            }
            return data;
        } catch (JSONException e) {
            Log.w(TAG, "standin.appsflyer.conversionData is not a JSON object: " + e);
            return null;
        }
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues, final AppsFlyerRequestListener listener) {
        if (!started) {
            if (listener != null) {
                listener.onError(41, "AppsFlyer is not started");
            }
            return;
        }
        Log.i(TAG, "logEvent " + eventName + " " + eventValues);
        if (listener != null) {
            listener.onSuccess();
        }
    }

    public String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
            prefs.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }

    public void updateServerUninstallToken(Context context, String token) {
        Log.i(TAG, "updateServerUninstallToken " + token);
    }

    /**
     * The Facebook attribution id; there is no Facebook app on this device, so none.
     */
    public String getAttributionId(Context context) {
        return null;
    }
}

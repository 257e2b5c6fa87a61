// Stand-in for the AppsFlyer SDK (af-android-sdk): result of one logged event.
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {

    void onSuccess();

    void onError(int code, String description);
}

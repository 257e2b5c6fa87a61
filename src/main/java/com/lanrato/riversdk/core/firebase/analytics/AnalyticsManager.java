package com.lanrato.riversdk.core.firebase.analytics;

import android.content.Context;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;

/**
 * The user Firebase Analytics attributes events to.
 */
public class AnalyticsManager {

    public static final String TAG = "AnalyticsManager";

    private static final AnalyticsManager INSTANCE = new AnalyticsManager();

    private AnalyticsManager() {
    }

    public static AnalyticsManager getInstance() {
        return INSTANCE;
    }

    /**
     * An empty id clears the user (after a logout or an account switch).
     */
    public void setUserId(Context context, String userId) {
        LogHelper.d(TAG, "setUserId " + userId);
        // The application context keeps the caller's activity out of the analytics instance.
        // Firebase clears the user on null, so an empty id becomes null.
        FirebaseAnalytics.getInstance(context.getApplicationContext()).setUserId(StringUtils.isEmpty(userId) ? null : userId);
    }
}

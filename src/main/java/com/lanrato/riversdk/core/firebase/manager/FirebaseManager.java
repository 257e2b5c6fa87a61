package com.lanrato.riversdk.core.firebase.manager;

import android.content.Context;

import com.lanrato.riversdk.core.firebase.analytics.AnalyticsManager;

/**
 * Firebase settings the web pages' account calls change: the analytics user after a logout or an
 * account switch.
 */
public class FirebaseManager {

    private static final FirebaseManager INSTANCE = new FirebaseManager();

    private FirebaseManager() {
    }

    public static FirebaseManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null or empty id clears the analytics user, because AnalyticsManager passes null for both.
     */
    public void setUserId(Context context, String userId) {
        AnalyticsManager.getInstance().setUserId(context, userId);
    }
}

package com.lanrato.riversdk.core.firebase.manager;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.NotificationPermissionUtil;
import com.lanrato.riversdk.core.model.RoleData;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;

import java.util.HashMap;
import java.util.Map;

/**
 * Push notification handling shared by the SDKs. A tapped notification opens the game with its
 * data as intent extras ("sendId", "FUNCTION_TYPE", "FUNCTION_OPEN", "FORWARD_LINK", "JUMP_URL"):
 * the tap is reported at once and its target is opened once a user is logged in. After login the
 * push token is fetched (and uploaded by the subclass); once a role has entered the game, a player
 * whose notifications are off is asked, once, to turn them on.
 */
public abstract class BaseFirebaseManager {

    public static final String TAG = "BaseFirebaseManager";
    public static final String KEY_SEND_ID = "sendId";

    /**
     * Told about each notification whose target was opened.
     */
    public interface NotificationListener {
        void onNotificationOpened(Bundle data);
    }

    /**
     * The push token last accepted by the server, kept in encoded form.
     */
    public static class TokenStore {
        private static final String PREFS_NAME = "riversdk_firebase";
        private static final String KEY_TOKEN = "firebase_token";

        /**
         * The stored token, or "" when none was stored.
         */
        public String getToken(Context context) {
            return PrefsUtils.getString(context, PREFS_NAME, KEY_TOKEN, "");
        }

        public void saveToken(Context context, String token) {
            PrefsUtils.putString(context, PREFS_NAME, KEY_TOKEN, token);
        }
    }

    /**
     * This is the same prefs file as TokenStore's, so the token and the asked flag live together.
     */
    private static final String PREFS_NAME = "riversdk_firebase";
    private static final String KEY_PERMISSION_ASKED = "notice_permission_asked";

    /**
     * Protected so a subclass can swap the store, for example to encode the token differently.
     */
    protected TokenStore tokenStore = new TokenStore();
    protected NotificationListener listener;
    /**
     * At most one notification waits. A newer tap replaces an older one that has not been opened
     * yet.
     */
    private Bundle pendingNotification;
    private RoleData roleData;

    protected BaseFirebaseManager() {
        // The default listener reports each opened notification. A missing key is sent as ""
        // rather than null, and subclasses may replace the listener.
        listener = new NotificationListener() {
            @Override
            public void onNotificationOpened(Bundle data) {
                Map<String, Object> params = new HashMap<>();
                params.put(KEY_SEND_ID, data.getString(KEY_SEND_ID, ""));
                params.put("functionType", data.getString("FUNCTION_TYPE", ""));
                RiverDataMonitor.getInstance().trackEvent("custom_sdk_ui", "push_open", params);
            }
        };
    }

    public abstract void showPermissionDialog(Activity activity);

    public abstract void fetchFirebaseToken(Activity activity);

    protected abstract void handleNotificationIntent(Activity activity, Bundle bundle);

    protected abstract void onNotificationClick(Context appCtx, String sendId);

    /**
     * The intent the game was launched with; a notification's data is kept until it can be opened.
     */
    public void handleLaunchIntent(Context appContext, Intent intent) {
        // Normal launches carry no sendId and stop here, with nothing stored or reported.
        Bundle data = readNotification(intent);
        if (data == null) {
            return;
        }
        // At launch the data is only kept and reported. Opening waits for showNotification or
        // showPendingNotification, even if a user is already logged in.
        pendingNotification = data;
        // sendId is never empty here, because readNotification rejects intents without one.
        onNotificationClick(appContext.getApplicationContext(), data.getString(KEY_SEND_ID));
    }

    /**
     * A notification tapped while the game runs: reported, and opened at once when logged in.
     */
    public void handleNewIntent(Activity activity, Intent intent) {
        Bundle data = readNotification(intent);
        if (data == null) {
            return;
        }
        pendingNotification = data;
        onNotificationClick(activity.getApplicationContext(), data.getString(KEY_SEND_ID));
        // If no user is logged in, the data stays pending until the login and role flow calls
        // showNotification.
        if (UserInformation.getInstance().isLoggedIn()) {
            showNotification(activity);
        }
    }

    public void onLoginSuccess(Activity activity) {
        // The token is fetched at every login. Storing and uploading it is left to the subclass.
        fetchFirebaseToken(activity);
    }

    /**
     * Removes this app's notifications from the status bar.
     */
    public void clearNotification(Activity activity) {
        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // getSystemService may return null, and then nothing is cleared.
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /**
     * Opens the target of the notification the game was opened with, if any.
     */
    public void showNotification(Activity activity) {
        Bundle data = pendingNotification;
        // Without a login the notification stays pending, so a later call can still open it.
        if (data == null || !UserInformation.getInstance().isLoggedIn()) {
            return;
        }
        // Cleared before handling, so a notification is opened at most once, even if handling
        // re-enters or throws.
        pendingNotification = null;
        handleNotificationIntent(activity, data);
        if (listener != null) {
            listener.onNotificationOpened(data);
        }
    }

    public void onRoleReport(RoleData roleData) {
        this.roleData = roleData;
    }

    /**
     * Once a role is in the game: opens a notification still waiting, and asks a player whose
     * notifications are off to turn them on (only once on this device).
     */
    public void showPendingNotification(Activity activity) {
        // Needs onRoleReport first. Before any role is reported, neither the pending notification
        // nor the permission ask happens.
        if (roleData == null || activity == null) {
            return;
        }
        showNotification(activity);
        Context context = activity.getApplicationContext();
        // Enabled notifications set no flag. A player who turns them off later is still asked
        // once.
        if (NotificationPermissionUtil.isNotificationEnabled(context)
                || PrefsUtils.getBoolean(context, PREFS_NAME, KEY_PERMISSION_ASKED, false)) {
            return;
        }
        // The flag is written before the dialog shows, so the player is asked once even if the
        // dialog is never answered.
        PrefsUtils.putBoolean(context, PREFS_NAME, KEY_PERMISSION_ASKED, true);
        LogHelper.d(TAG, "notifications are off, asking the player");
        showPermissionDialog(activity);
    }

    /**
     * The notification data of an intent, or null when it did not come from a notification.
     */
    private static Bundle readNotification(Intent intent) {
        if (intent == null || intent.getExtras() == null) {
            return null;
        }
        Bundle extras = intent.getExtras();
        // sendId marks a notification intent. Extras without it, or with an empty one, are treated
        // as an ordinary launch.
        if (StringUtils.isEmpty(extras.getString(KEY_SEND_ID))) {
            return null;
        }
        // A copy, so later changes to the intent's extras do not alter the kept data.
        return new Bundle(extras);
    }
}

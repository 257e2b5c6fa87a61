package com.lanrato.riversdk.core.review;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.review.view.GameReviewResultDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the player to review the game when a game event matches the server's "appScore" config
 * ({version, event, eventValue, reviewUrl, content}): once per config version, it opens the
 * review page (with the session, through the listener) or, without a page, shows the content in a
 * dialog. The config is kept so it survives a restart.
 */
public class GameReviewManager {
    public static final String TAG = "GameReviewManager";
    public static final String SP_NAME = "RIVERSDK_REVIEW_SP_STORAGE";
    private static final String SHOWN_KEY_PREFIX = "PREF_REVIEW_SHOWN_";

    /**
     * Opens a review page in the browser with the player's session added.
     */
    public interface ReviewDialogListener {
        void openBrowserWithSession(Activity activity, String webUrl);
    }

    private static volatile GameReviewManager instance;

    private Context appContext;
    private JSONObject config;
    private ReviewDialogListener reviewDialogListener;

    private GameReviewManager() {
    }

    public static GameReviewManager getInstance() {
        if (instance == null) {
            synchronized (GameReviewManager.class) {
                if (instance == null) {
                    instance = new GameReviewManager();
                }
            }
        }
        return instance;
    }

    public synchronized void setSDKReviewConfig(Context context, JSONObject reviewConfig) {
        LogHelper.d(TAG, "setSDKReviewConfig " + reviewConfig);
        appContext = context.getApplicationContext();
        config = reviewConfig;
        // A null config is stored as an empty string, which getConfig treats as no saved config,
        // so clearing the config also holds after a restart.
        PrefsUtils.putString(appContext, SP_NAME, PrefKeys.REVIEW_CONFIG, reviewConfig == null ? "" : reviewConfig.toString());
        PrefsUtils.putString(appContext, SP_NAME, PrefKeys.REVIEW_CONFIG_VERSION, reviewConfig == null ? "" : reviewConfig.optString("version"));
    }

    public void setReviewDialogListener(ReviewDialogListener listener) {
        this.reviewDialogListener = listener;
    }

    /**
     * The review state for server requests: the config version and whether it was shown ("1").
     */
    public synchronized Bundle getSDKReviewConfigParams() {
        Bundle bundle = new Bundle();
        // Before setSDKReviewConfig, appContext and config are both null, so the bundle reports
        // version "" and reviewShown "0".
        JSONObject current = getConfig(appContext);
        String version = current == null ? "" : current.optString("version");
        bundle.putString("reviewVersion", version);
        bundle.putString("reviewShown", appContext != null && isShown(appContext, version) ? "1" : "0");
        return bundle;
    }

    /**
     * Called for each game event; shows the review when the event (and eventValue, when the
     * config has one) matches and this config version was not shown yet.
     */
    public void checkShowReviewDialog(final Activity activity, String eventKey, String eventValue) {
        if (activity == null || eventKey == null) {
            return;
        }
        final JSONObject current;
        final String version;
        synchronized (this) {
            current = getConfig(activity);
            // optString gives "" for a missing "event", so such a config matches only an empty
            // eventKey.
            if (current == null || !eventKey.equals(current.optString("event"))) {
                return;
            }
            // An empty or missing eventValue in the config matches any value, including null.
            String wantedValue = current.optString("eventValue");
            if (!TextUtils.isEmpty(wantedValue) && !wantedValue.equals(eventValue)) {
                return;
            }
            version = current.optString("version");
            if (isShown(activity, version)) {
                return;
            }
            // The version is marked shown inside the lock and before posting, so two events racing
            // for one version show it once. The mark stays even if the posted step finds the
            // activity gone or nothing to show.
            PrefsUtils.putBoolean(activity.getApplicationContext(), SP_NAME, SHOWN_KEY_PREFIX + version, true);
        }
        LogHelper.i(TAG, "show review for event " + eventKey + " version " + version);
        ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!CommonUtils.isValidActivity(activity)) {
                    return;
                }
                String reviewUrl = current.optString("reviewUrl");
                String content = current.optString("content");
                // reviewUrl is used only when a listener is set; otherwise the content dialog is
                // shown, and with neither nothing appears.
                if (!TextUtils.isEmpty(reviewUrl) && reviewDialogListener != null) {
                    reviewDialogListener.openBrowserWithSession(activity, reviewUrl);
                } else if (!TextUtils.isEmpty(content)) {
                    new GameReviewResultDialog(activity, content).show();
                }
            }
        });
    }

    private JSONObject getConfig(Context context) {
        // Loads the saved config only while none is held. A saved string that does not parse
        // leaves config null, so it is parsed and logged again on every call.
        if (config == null && context != null) {
            String saved = PrefsUtils.getString(context.getApplicationContext(), SP_NAME, PrefKeys.REVIEW_CONFIG, "");
            if (!TextUtils.isEmpty(saved)) {
                try {
                    config = new JSONObject(saved);
                } catch (JSONException e) {
                    LogHelper.w(TAG, "bad saved review config " + e);
                }
            }
        }
        return config;
    }

    private boolean isShown(Context context, String version) {
        // The shown flag is kept per version string, so a new version shows once again. All
        // configs without a version share one key.
        return PrefsUtils.getBoolean(context.getApplicationContext(), SP_NAME, SHOWN_KEY_PREFIX + version, false);
    }
}

package com.lanrato.riversdk.core.popup;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.PrefsUtils;
import com.lanrato.riversdk.core.model.PrefKeys;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.model.UserInformation;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Server popups. The "sdkPopup" data ({"popups": [{popupId, popupLink, popupEvent, showType}]})
 * replaces the known popups; those without an event show at once, the others when the game
 * reports their event. Window popups show one at a time in a full-screen dialog, the next when
 * the current one closes. A page can hide popups for some days (hideWithinDays). The SDK flavour
 * says how a popup page is opened.
 */
public abstract class BasePopupManager {
    public static final String TAG = "BasePopupManager";
    public static final String SP_NAME = "RIVERSDK_POPUP_SP_STORAGE";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private final List<PopupConfig> popups = new ArrayList<>();
    private final Deque<PopupConfig> pending = new ArrayDeque<>();
    private PopupConfig currentPopup;
    private PopupDialog popupDialog;

    /**
     * Shows the popup page over the activity (called on the main thread).
     */
    public abstract void showPopup(Activity activity, PopupConfig config);

    /**
     * Runs the popup page in a web view that is not shown (called on the main thread).
     */
    public abstract void showPopupInWebView(Context context, PopupConfig config);

    /**
     * Takes the popup data and shows the popups that have no event.
     */
    public void show(Activity activity, JSONObject data) {
        List<PopupConfig> parsed = new ArrayList<>();
        JSONArray array = data == null ? null : data.optJSONArray("popups");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null && !TextUtils.isEmpty(item.optString("popupLink"))) {
                    parsed.add(PopupConfig.fromJson(item));
                }
            }
        }
        LogHelper.d(TAG, "show popups=" + parsed);
        synchronized (popups) {
            popups.clear();
            popups.addAll(parsed);
        }
        for (PopupConfig config : parsed) {
            if (TextUtils.isEmpty(config.getPopupEvent())) {
                display(activity, config);
            }
        }
    }

    /**
     * Shows the popups waiting for this game event.
     */
    public void onGameEvent(Activity activity, String eventKey) {
        if (TextUtils.isEmpty(eventKey)) {
            return;
        }
        List<PopupConfig> matched = new ArrayList<>();
        synchronized (popups) {
            for (PopupConfig config : popups) {
                if (eventKey.equals(config.getPopupEvent())) {
                    matched.add(config);
                }
            }
        }
        for (PopupConfig config : matched) {
            display(activity, config);
        }
    }

    private void display(final Activity activity, final PopupConfig config) {
        if (activity == null || isHidden(activity, config.getPopupId())) {
            LogHelper.d(TAG, "popup not shown: " + config + " activity=" + activity);
            return;
        }
        ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!CommonUtils.isValidActivity(activity)) {
                    return;
                }
                if (config.getShowType() == PopupConfig.SHOW_IN_WEBVIEW) {
                    // The popup window's page keeps its own popup while the window is open.
                    synchronized (popups) {
                        if (popupDialog == null) {
                            currentPopup = config;
                        }
                    }
                    showPopupInWebView(activity.getApplicationContext(), config);
                    return;
                }
                synchronized (popups) {
                    if (popupDialog != null) {
                        pending.add(config);
                        return;
                    }
                    currentPopup = config;
                }
                showPopup(activity, config);
            }
        });
    }

    /**
     * Shows the popup page view (the web view's top parent) in a full-screen dialog; closing the
     * page dismisses it and shows the next waiting popup.
     */
    protected void showPopupView(final Activity activity, final SDKWebView webView, String link) {
        if (webView == null) {
            LogHelper.w(TAG, "no popup view for " + link);
            return;
        }
        View root = webView;
        while (root.getParent() instanceof View) {
            root = (View) root.getParent();
        }
        final View contentView = root;
        final PopupDialog dialog = new PopupDialog(activity);
        dialog.setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (contentView instanceof IView) {
            ((IView) contentView).setOnCloseListener(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (contentView instanceof IView) {
                    ((IView) contentView).onDestroy(activity);
                } else {
                    webView.destroy();
                }
                PopupConfig next;
                synchronized (popups) {
                    popupDialog = null;
                    currentPopup = null;
                    next = pending.poll();
                }
                if (next != null) {
                    display(activity, next);
                }
            }
        });
        synchronized (popups) {
            popupDialog = dialog;
        }
        dialog.show();
    }

    /**
     * Values a popup page or a request needs: game, player, role, language and the popup shown.
     */
    public Bundle getParams() {
        Bundle bundle = new Bundle();
        bundle.putString("gameId", SdkInformation.getInstance().getConfigDataMap().getStringData("PRODUCTID"));
        bundle.putString("gameCode", SdkInformation.getInstance().getConfigDataMap().getStringData("GAMECODE"));
        UserInformation user = UserInformation.getInstance();
        bundle.putString("userId", user.getUserId());
        bundle.putString("serverId", user.getServerId());
        bundle.putString("roleId", user.getRoleId());
        bundle.putString("roleName", user.getRoleName());
        bundle.putString("language", user.getAppLanguage());
        synchronized (popups) {
            if (currentPopup != null) {
                bundle.putString("popupIds", currentPopup.getPopupId());
                bundle.putString("popupEvent", currentPopup.getPopupEvent());
            }
        }
        return bundle;
    }

    /**
     * The answer to a popup page's initPopupInfo: {"result":"1","msg":"","data":{getParams()}}.
     */
    public String getPopupParams() {
        JSONObject json = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            Bundle params = getParams();
            for (String key : params.keySet()) {
                data.put(key, params.getString(key, ""));
            }
            json.put("result", "1");
            json.put("msg", "");
            json.put("data", data);
        } catch (JSONException e) {
            LogHelper.e(TAG, "getPopupParams " + e);
        }
        return json.toString();
    }

    /**
     * Closes the popup window; when the player ticked "don't remind", the popups (ids separated
     * by commas) stay hidden for the days (at least one).
     */
    public void hideWithinDays(Activity activity, boolean notRemind, int days, String popupIds, String popupEvent) {
        LogHelper.d(TAG, "hideWithinDays notRemind=" + notRemind + " days=" + days + " popupIds=" + popupIds + " popupEvent=" + popupEvent);
        if (notRemind && activity != null && !TextUtils.isEmpty(popupIds)) {
            long hideUntil = System.currentTimeMillis() + Math.max(days, 1) * DAY_MS;
            for (String id : popupIds.split(",")) {
                if (!TextUtils.isEmpty(id.trim())) {
                    PrefsUtils.putString(activity.getApplicationContext(), SP_NAME, PrefKeys.HIDE_DAYS + "_" + id.trim(), String.valueOf(hideUntil));
                }
            }
        }
        ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                PopupDialog dialog;
                synchronized (popups) {
                    dialog = popupDialog;
                }
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    private boolean isHidden(Context context, String popupId) {
        if (TextUtils.isEmpty(popupId)) {
            return false;
        }
        String value = PrefsUtils.getString(context.getApplicationContext(), SP_NAME, PrefKeys.HIDE_DAYS + "_" + popupId, "");
        try {
            return !TextUtils.isEmpty(value) && Long.parseLong(value) > System.currentTimeMillis();
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static class PopupDialog extends BaseDialog {
        PopupDialog(Activity activity) {
            super(activity);
            setCanceledOnTouchOutside(false);
            fullScreen();
        }
    }
}

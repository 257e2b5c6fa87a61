/*
 * Sends the package name and installed version to the given url, reads the answer on the network
 * callback, and moves to the main thread to show either an update dialog or a network-error toast.
 * The dialog is shown on the activity RiverSDKApplicationProxy reports as current, and its button
 * opens the update link in another app. Nothing is shown when the server refuses, says no update
 * is needed, or gives no link.
 */
package com.lanrato.riversdk.core.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.core.RiverSDKApplicationProxy;
import com.lanrato.riversdk.core.callback.NetCallback;
import com.lanrato.riversdk.core.net.NetworkClient;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Asks the server whether this build of the game is out of date. The server answers result 1
 * with data {needUpdate, forceUpdate, url}; when an update is needed a dialog offers the url,
 * and a forced update cannot be dismissed.
 */
public class UpdateChecker {

    public static final String TAG = "UpdateChecker";

    public static void checkUpdate(final Context context, String url, final String networkError,
                                   final String explainText, final String updateText) {
        Map<String, String> params = new HashMap<>();
        params.put("packageName", context.getPackageName());
        // Missing package info only drops the version fields; the check is still sent with the
        // package name alone.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            params.put("versionCode", String.valueOf(info.versionCode));
            params.put("versionName", info.versionName == null ? "" : info.versionName);
        } catch (Exception e) {
            LogHelper.w(TAG, "no package info: " + e.getMessage());
        }
        NetworkClient.getInstance().request(context, url, params, new NetCallback<JSONObject>() {
            @Override
            public void callbackSuccess(JSONObject result) {
                JSONObject data = result == null ? null : result.optJSONObject("data");
                if (result == null || result.optInt("result") != 1 || data == null) {
                    LogHelper.w(TAG, "check refused: " + result);
                    return;
                }
                final String link = data.optString("url");
                // needUpdate must be exactly 1 and the url non-empty; optInt gives 0 for a missing
                // or non-numeric value, so such answers count as up to date.
                if (data.optInt("needUpdate") != 1 || TextUtils.isEmpty(link)) {
                    LogHelper.d(TAG, "up to date");
                    return;
                }
                final boolean force = data.optInt("forceUpdate") == 1;
                // Dialogs must be created on the main thread, and the network callback is not
                // assumed to run there.
                ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        showUpdateDialog(explainText, updateText, link, force);
                    }
                });
            }

            @Override
            public void callbackError(String error) {
                LogHelper.w(TAG, "check failed: " + error);
                ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The application context is enough for a toast and does not depend on an
                        // activity still being open.
                        Toast.makeText(context.getApplicationContext(), networkError, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    private static void showUpdateDialog(String explainText, String updateText, final String link, boolean force) {
        final Activity activity = RiverSDKApplicationProxy.getCurrentActivity();
        // A finishing activity cannot host a dialog, so the prompt is skipped rather than shown on
        // a closing window.
        if (activity == null || activity.isFinishing()) {
            LogHelper.w(TAG, "no activity to show the update dialog");
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(explainText)
                .setCancelable(!force)
                .setPositiveButton(updateText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openLink(activity, link);
                    }
                });
        // Only an optional update gets a cancel button; a forced one offers nothing but the
        // update.
        if (!force) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        AlertDialog dialog = builder.show();
        // AlertDialog closes itself after any button click; replacing the positive button's
        // listener after show() removes that step, so a forced dialog stays on screen after the
        // link is opened and is still there when the player comes back.
        if (force) {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openLink(activity, link);
                }
            });
        }
    }

    private static void openLink(Activity activity, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}

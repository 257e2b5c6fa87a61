package com.lanrato.riversdk.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.model.UserInformation;

/**
 * Keeps the deep link an activity was opened with (the intent's data URI), so that
 * sqSDKGetDeepLinkData can hand it to the game later; the flag marks that a deep link is waiting.
 */
public class ActivityIntentHandler {

    public static final String TAG = "ActivityIntentHandler";

    public static void handle(Context context, Intent intent) {
        if (context == null || intent == null) {
            return;
        }
        Uri uri = intent.getData();
        // Only a VIEW intent carrying data counts as a deep link. A plain launcher start leaves
        // any stored link as it was.
        if (uri == null || !Intent.ACTION_VIEW.equals(intent.getAction())) {
            return;
        }
        LogHelper.i(TAG, "deep link " + uri);
        UserInformation userInformation = UserInformation.getInstance();
        // Initialized first so that the setters below have their storage even when this is the
        // first SDK call.
        userInformation.init(context.getApplicationContext());
        userInformation.setDeepLinkUrl(context, uri.toString());
        // The flag is set after the URL, so anyone who sees the flag finds the URL already stored.
        userInformation.setDeeplinkFlag(context, 1);
    }

    public static void handleIntent(Activity activity, Intent intent) {
        handle(activity, intent);
    }
}

/*
 * Shows short toasts from any thread. toastByResName looks up a string by its resource name
 * through ResourceUtils and passes the text to toastByData. toastByData drops a null context or an
 * empty text with a warning, and otherwise posts the toast to the main thread through
 * ExecutorUtils. A gravity of -1 leaves the toast where the system puts it.
 */
package com.lanrato.riversdk.common.utils;

import android.content.Context;
import android.widget.Toast;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Short toasts from any thread, with a given text or a string resource named by key.
 */
public class ToastUtil {
    public static final String TAG = "ToastUtil";

    /** No gravity given: the system's default toast position. */
    private static final int DEFAULT_GRAVITY = -1;

    public static void toastByData(Context context, String msg) {
        toastByData(context, msg, DEFAULT_GRAVITY);
    }

    public static void toastByData(final Context context, final String msg, final int gravity) {
        if (context == null || StringUtils.isEmpty(msg)) {
            LogHelper.w(TAG, "toast skipped, context=" + context + " msg=" + msg);
            return;
        }
        ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                // Only a gravity the caller gives moves the toast, and it is placed with zero x
                // and y offsets; for example, Gravity.CENTER centres it.
                if (gravity != DEFAULT_GRAVITY) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }

    public static void toastByResName(Context context, String resName) {
        toastByResName(context, resName, DEFAULT_GRAVITY);
    }

    public static void toastByResName(Context context, String resName, int gravity) {
        if (context == null) {
            LogHelper.w(TAG, "toast skipped, context is null, resName=" + resName);
            return;
        }
        toastByData(context, ResourceUtils.getString(context, resName), gravity);
    }
}

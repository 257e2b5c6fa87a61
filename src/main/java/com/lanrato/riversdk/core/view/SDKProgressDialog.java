package com.lanrato.riversdk.core.view;

import android.app.Activity;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.utils.ExecutorUtils;

/**
 * Spinner shown over the activity while a request runs. It is not cancelable; the request
 * dismisses it when it finishes.
 */
public class SDKProgressDialog extends BaseDialog {

    public SDKProgressDialog(Activity activity) {
        super(activity);
        // The back key cannot close it either; only the code that started the request can dismiss
        // it.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(new ProgressBar(activity));
    }

    /**
     * Shows the spinner on the main thread.
     */
    public void showDialog() {
        // Posted to the main thread, so request code on any thread may call this. Dialogs must be
        // shown from the UI thread.
        ExecutorUtils.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }
}

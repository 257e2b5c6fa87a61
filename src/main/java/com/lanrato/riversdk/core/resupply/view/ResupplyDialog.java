/*
 * Builds and shows an AlertDialog from values collected through chained setters. Each setter
 * returns this, and show reads the values only when it is called, so the setters must come first.
 * A button is added only for a resource id above zero. Backing out or touching outside also
 * reports onCancel, so a listener gets onCancel for both the second button and a dismissal.
 */
package com.lanrato.riversdk.core.resupply.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.lanrato.riversdk.core.callback.ConfirmCallback;

/**
 * The resupply prompts: a message with a confirm button and, when given, a second button. The
 * confirm button reports onConfirm, the second one onCancel.
 */
public class ResupplyDialog {

    private final Activity activity;
    /**
     * By default back and an outside touch close the dialog, unless setCanceled(false) is called.
     */
    private boolean cancelable = true;
    private CharSequence content;
    /**
     * -1 means no button; show adds a button only for ids above 0.
     */
    private int positiveTextId = -1;
    private int negativeTextId = -1;
    private ConfirmCallback listener;

    public ResupplyDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Whether back or a touch outside closes the dialog.
     */
    public ResupplyDialog setCanceled(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public ResupplyDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public ResupplyDialog setContent(int contentId) {
        // An id of 0 or below gives an empty message instead of a resource lookup.
        this.content = contentId > 0 ? activity.getText(contentId) : "";
        return this;
    }

    /**
     * The button texts as string resource ids; -1 leaves that button out.
     */
    public ResupplyDialog setClickListener(int positiveTextId, int negativeTextId, ConfirmCallback listener) {
        this.positiveTextId = positiveTextId;
        this.negativeTextId = negativeTextId;
        this.listener = listener;
        return this;
    }

    public void show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setMessage(content)
                .setCancelable(cancelable);
        // The test is > 0, so an id of 0 also leaves the button out.
        if (positiveTextId > 0) {
            builder.setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onConfirm();
                    }
                }
            });
        }
        if (negativeTextId > 0) {
            builder.setNegativeButton(negativeTextId, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        listener.onCancel();
                    }
                }
            });
        }
        // This fires only on a back press or outside touch, and only while cancelable. Button
        // clicks dismiss rather than cancel, so the second button does not report onCancel twice.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        // Each call builds a new dialog, so calling show twice puts up two dialogs.
        builder.create().show();
    }
}

package com.lanrato.riversdk.global.resource;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.router.template.IServices;

/**
 * Makes the privacy consent dialog; a game brand can route its own ("/blanco/privacyDialog").
 */
public abstract class PrivayDialogProvider implements IServices {

    /**
     * Nothing to set up; providers create their dialog on demand.
     */
    @Override
    public void init(Context context) {
    }

    /**
     * The dialog; it calls onConfirm when the player accepts and onCancel when they decline.
     */
    public abstract Dialog createDialog(Activity activity, ConfirmCallback callback);

    /**
     * Whether declining goes on to the refuse confirmation (which can end the app).
     */
    public boolean shouldRefuse() {
        // Override with false so declining skips the refuse confirmation.
        return true;
    }
}

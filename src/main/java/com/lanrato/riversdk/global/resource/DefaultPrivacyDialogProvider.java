package com.lanrato.riversdk.global.resource;

import android.app.Activity;
import android.app.Dialog;

import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.global.login.view.GlobalPrivacyDialog;

/**
 * The SDK's own privacy consent dialog; declining asks for the refuse confirmation.
 */
public class DefaultPrivacyDialogProvider extends PrivayDialogProvider {

    /**
     * Keeps the inherited shouldRefuse, which returns true, so declining goes on to the refuse
     * confirmation.
     */
    @Override
    public Dialog createDialog(Activity activity, ConfirmCallback callback) {
        return new GlobalPrivacyDialog(activity, callback);
    }
}

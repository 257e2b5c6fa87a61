package com.lanrato.riversdk.core.view;

import android.app.Activity;

/**
 * The SDK's tip dialog with text title, message and buttons (see CommonDialog).
 */
public class SdkDialog extends CommonDialog {

    public SdkDialog(Activity activity) {
        super(activity);
    }
}

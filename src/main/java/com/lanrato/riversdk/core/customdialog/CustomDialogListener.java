package com.lanrato.riversdk.core.customdialog;

import android.app.Activity;
import android.os.Bundle;

/**
 * Opens the link of a custom dialog button. The SDK flavour sets it, since it knows how to add
 * its common and login parameters to a link.
 */
public interface CustomDialogListener {

    void openBrowser(Activity activity, String url, boolean isNeedLogin, boolean isNeedAppendCommonParams);

    /**
     * CustomDialog passes a null bundle, so implementations must accept one.
     */
    void openWebview(Activity activity, String url, boolean isNeedLogin, boolean isNeedAppendCommonParams, Bundle bundle);
}

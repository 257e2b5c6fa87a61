/*
 * Confirm callback that also receives exceptions thrown while showing a dialog.
 */
package com.lanrato.riversdk.core;

import com.lanrato.riversdk.core.callback.ConfirmCallback;

public abstract class DialogListener extends ConfirmCallback {

    /**
     * 执行异常
     */
    public abstract void onError(Exception e);
}

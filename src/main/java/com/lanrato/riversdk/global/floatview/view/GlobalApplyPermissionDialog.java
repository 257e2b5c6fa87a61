package com.lanrato.riversdk.global.floatview.view;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.floatview.view.ApplyPermissionDialog;

/**
 * The global SDK's overlay permission request: the texts come from the game's string resources
 * and the user may tick "don't show again".
 */
public class GlobalApplyPermissionDialog extends ApplyPermissionDialog {

    public GlobalApplyPermissionDialog(Activity activity, ConfirmCallback clickListener) {
        // The three texts are looked up by name in the game's string resources. true enables the
        // "don't show again" choice.
        super(activity,
                ResourceUtils.getString(activity, "g1_float_permission_content"),
                ResourceUtils.getString(activity, "g1_float_permission_cancel"),
                ResourceUtils.getString(activity, "g1_float_permission_confirm"),
                true, clickListener);
    }
}

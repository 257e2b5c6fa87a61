/*
 * Shows a notice dialog with a title, a message, a link button and a second button, styled with
 * rounded top and bottom backgrounds, separate button backgrounds and a theme text color. Params
 * for each part are built first, combined into DialogParams and handed to CustomDialog, and the
 * dialog is shown only after an open-link handler is attached.
 */
package com.lanrato.riversdk.global.resource;

import android.app.Activity;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.customdialog.CustomDialog;
import com.lanrato.riversdk.core.customdialog.model.BtnParams;
import com.lanrato.riversdk.core.customdialog.model.ContentParams;
import com.lanrato.riversdk.core.customdialog.model.DialogParams;
import com.lanrato.riversdk.core.customdialog.model.TitleParams;
import com.lanrato.riversdk.core.webveiew.utils.WebViewUtil;
import com.lanrato.riversdk.global.webview.WebUrlUtils;

public class BlancoUIAdapter extends UIAdapter {
    @Override
    public void showDialog(Activity activity, String notice, String name, String link) {
        // Every drawable and string is resolved by resource name through ResourceUtils at call
        // time, so each call builds fresh params.
        TitleParams titleParams = new TitleParams()
                .setText(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"))
                .setBgDrawable(activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "g1_sdk_bg_with_top_corner")));
        ContentParams contentParams = new ContentParams()
                .setText(notice)
                .setBgDrawable(activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "g1_sdk_bg_with_bottom_corner")));
        // The raw link passes through WebUrlUtils.resolveUrl before it is stored, and the button
        // is tagged with the openBrowser action.
        BtnParams confirmParams = new BtnParams()
                .setText(name)
                .setLink(WebUrlUtils.resolveUrl(link))
                .setAction("openBrowser")
                .setBgDrawable(activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "g1_sdk_positive_btn_bg")));
        BtnParams cancelParams = new BtnParams()
                .setText(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"))
                .setBgDrawable(activity.getResources().getDrawable(ResourceUtils.getDrawableId(activity, "g1_sdk_negative_btn_bg")))
                .setTextColor(ResourceUtils.getColor(activity, "g1_sdk_theme_color"));
        DialogParams dialogParams = new DialogParams()
                .setTitleParams(titleParams)
                .setContentParams(contentParams)
                .setConfirmBtnParams(confirmParams)
                .setCancelBtnParams(cancelParams);

        CustomDialog dialog = new CustomDialog(activity, dialogParams);
        dialog.setOpenLinkAction(new CustomDialog.OpenLinkAction() {
            @Override
            public void openLink(Activity activity, String url, boolean needConfirm) {
                // The URL opens through WebViewUtil only when the dialog reports needConfirm as
                // true; with false this handler does nothing.
                if (needConfirm) {
                    WebViewUtil.openUrl(activity, url);
                }
            }
        });
        dialog.show();
    }
}

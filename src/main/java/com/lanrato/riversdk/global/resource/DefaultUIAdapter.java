/*
 * Shows the plain notice dialog: a title from resources, the given notice text, a button carrying
 * the resolved link and the openBrowser action, and a second button labeled from resources. No
 * backgrounds or text colors are set on any part.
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

public class DefaultUIAdapter extends UIAdapter {
    @Override
    public void showDialog(Activity activity, String notice, String name, String link) {
        TitleParams titleParams = new TitleParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"));
        ContentParams contentParams = new ContentParams().setText(notice);
        // The link is resolved by WebUrlUtils before it is stored on the button.
        BtnParams confirmParams = new BtnParams().setText(name).setLink(WebUrlUtils.resolveUrl(link)).setAction("openBrowser");
        BtnParams cancelParams = new BtnParams().setText(ResourceUtils.getString(activity, "g1_sdk_dialog_confirm_btn_text"));
        DialogParams dialogParams = new DialogParams()
                .setTitleParams(titleParams)
                .setContentParams(contentParams)
                .setConfirmBtnParams(confirmParams)
                .setCancelBtnParams(cancelParams);

        CustomDialog dialog = new CustomDialog(activity, dialogParams);
        dialog.setOpenLinkAction(new CustomDialog.OpenLinkAction() {
            @Override
            public void openLink(Activity activity, String url, boolean needConfirm) {
                // Only a true needConfirm from the dialog opens the URL through WebViewUtil; false
                // leaves the link unopened.
                if (needConfirm) {
                    WebViewUtil.openUrl(activity, url);
                }
            }
        });
        dialog.show();
    }
}

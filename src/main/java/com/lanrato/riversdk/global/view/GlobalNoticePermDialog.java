/*
 * Both buttons share one click handler. It records the click, closes the dialog, and only then
 * reports confirm or cancel to the builder's callback.
 */
package com.lanrato.riversdk.global.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.firebase.view.NoticePermissionDialog;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

/**
 * Asks the player to turn on notifications, with the texts and button background the builder
 * carries. The builder's callback is read when a button is pressed, so it may be set after the
 * dialog is built.
 */
public class GlobalNoticePermDialog extends BaseDialog implements View.OnClickListener {

    private final NoticePermissionDialog.Builder builder;
    /**
     * These are kept as fields so that onClick can tell which of the two views was pressed.
     */
    private Button btnConfirm;
    private ImageView ivClose;

    public GlobalNoticePermDialog(Activity activity, NoticePermissionDialog.Builder builder) {
        super(activity);
        this.builder = builder;
        // A tap outside does not close the dialog; the close icon or the confirm button does.
        setCanceledOnTouchOutside(false);

        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_notice_permission_layout"), null);
        TextView tvTitle = view.findViewById(ResourceUtils.getResourceId(activity, "tv_title"));
        TextView tvContent = view.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        btnConfirm = view.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm"));
        ivClose = view.findViewById(ResourceUtils.getResourceId(activity, "iv_close"));

        tvTitle.setText(builder.title);
        tvContent.setText(builder.content);
        btnConfirm.setText(builder.buttonText);
        // With no background in the builder, the button keeps the one from the layout.
        if (builder.buttonBackground != null) {
            btnConfirm.setBackground(builder.buttonBackground);
        }
        btnConfirm.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        RiverDataMonitor.getInstance().trackViewClick(this, v);
        // The dialog is dismissed before the callback runs, so it closes even when there is no
        // callback.
        dismiss();
        if (builder.callback == null) {
            return;
        }
        // A click from any other view only closes the dialog.
        if (v.equals(btnConfirm)) {
            builder.callback.onConfirm();
        } else if (v.equals(ivClose)) {
            builder.callback.onCancel();
        }
    }
}

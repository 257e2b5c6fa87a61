/*
 * Builds a dialog without a title from a layout looked up by name, fills in the texts, and routes
 * both button taps through one onClick that closes the dialog before telling the ConfirmCallback.
 * The never-show check runs before the confirm or cancel call, so a callback can record that
 * choice before acting on the answer. Builder is the public way to create one and always passes
 * false for the never-show option, so the dialogs it builds keep the box hidden.
 */
package com.lanrato.riversdk.core.floatview.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;

/**
 * Asks the user to grant the overlay permission the floating menu needs. Confirm and cancel tell
 * the callback and close; when the "don't show again" box is offered and ticked, onNeverShow is
 * called first.
 */
public class ApplyPermissionDialog extends Dialog implements View.OnClickListener {
    public static final String TAG = "ApplyPermissionDialog";

    private final ConfirmCallback clickListener;
    private View btnCancel;
    private View btnConfirm;
    private CheckBox cbNeverShow;

    protected ApplyPermissionDialog(Activity activity, String content, String cancelText, String comfirmText,
                                    boolean offerNeverShow, ConfirmCallback clickListener) {
        super(activity);
        this.clickListener = clickListener;
        // Must come before setContentView, because a window feature cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(activity).inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_apply_permission_layout"), null);
        TextView tvContent = view.findViewById(ResourceUtils.getResourceId(activity, "tv_content"));
        btnCancel = view.findViewById(ResourceUtils.getResourceId(activity, "btn_cancel"));
        btnConfirm = view.findViewById(ResourceUtils.getResourceId(activity, "btn_confirm"));
        cbNeverShow = view.findViewById(ResourceUtils.getResourceId(activity, "cb_never_show"));
        setText(tvContent, content);
        setText(btnCancel, cancelText);
        setText(btnConfirm, comfirmText);
        // A layout without cb_never_show is tolerated: the box is treated as optional here and
        // again in onClick.
        if (cbNeverShow != null) {
            cbNeverShow.setVisibility(offerNeverShow ? View.VISIBLE : View.GONE);
        }
        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);
        setContentView(view);
        // Back presses and outside taps are both blocked, so the dialog closes only through one of
        // its buttons.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // A transparent window background lets the layout's own shape and margins show instead of
        // the default dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private static void setText(View view, String text) {
        // Empty or null text leaves the layout's default text in place, and a view that is not a
        // TextView is left alone.
        if (view instanceof TextView && !TextUtils.isEmpty(text)) {
            ((TextView) view).setText(text);
        }
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog is gone even when there is no callback or the callback
        // throws.
        dismiss();
        if (clickListener == null) {
            return;
        }
        // The box counts only while visible, so a box that is ticked but hidden is ignored.
        if (cbNeverShow != null && cbNeverShow.getVisibility() == View.VISIBLE && cbNeverShow.isChecked()) {
            clickListener.onNeverShow();
        }
        if (v == btnConfirm) {
            clickListener.onConfirm();
        } else if (v == btnCancel) {
            clickListener.onCancel();
        }
    }

    /**
     * Collects the texts and the callback; texts left empty keep the layout's own.
     */
    public static class Builder {
        private String content;
        private String cancelText;
        private String comfirmText;
        private ConfirmCallback clickListener;

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setComfirmText(String comfirmText) {
            this.comfirmText = comfirmText;
            return this;
        }

        public Builder setOnBtnClickListener(ConfirmCallback clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public ApplyPermissionDialog build(Activity activity) {
            return new ApplyPermissionDialog(activity, content, cancelText, comfirmText, false, clickListener);
        }
    }
}

/*
 * Asks the player to pick an age range and reports the outcome through AgeCallback. The
 * constructor only builds the selection dialog; show() must be called to display it. Confirming a
 * choice sends a tracking event and closes the selection dialog, and then either approves at once
 * (above age), opens a notice that ends in underRequiredAge (under age), or asks about parental
 * agreement, whose yes and no buttons call satifyRequiredAge or underRequiredAge.
 */
package com.lanrato.riversdk.global.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.CommonDialog;
import com.lanrato.riversdk.global.AgeCallback;

import java.util.HashMap;

/**
 * 年龄分级选择弹窗
 */
public class AgeClassificationDialog {

    private Activity activity;
    /**
     * Created by showAgeDialog and reused if already present; show and dismiss do nothing while it
     * is null.
     */
    private CommonDialog dialog;
    private AgeCallback callback;

    public AgeClassificationDialog(Activity activity, AgeCallback callback) {
        this.activity = activity;
        this.callback = callback;
        showAgeDialog(activity);
    }

    /**
     * Under-age branch: underRequiredAge is reported only once the player taps confirm on this
     * notice, not when the age is chosen.
     */
    private void showCannotContinueDialog(final Activity activity, final AgeCallback callback) {
        final CommonDialog cannotContinueDialog = new CommonDialog(activity);
        cannotContinueDialog.setTitle(ResourceUtils.getStringId(activity, "g1_sdk_dialog_notice"));
        cannotContinueDialog.setMessage(ResourceUtils.getStringId(activity, "g1_sdk_cant_continue_game"));
        cannotContinueDialog.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_dialog_confirm_btn_text"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                callback.underRequiredAge();
                cannotContinueDialog.dismiss();
            }
        });
        cannotContinueDialog.show();
    }

    /**
     * Inflates the radio layout into the shared dialog and wires its confirm button, but does not
     * show the dialog.
     */
    private void showAgeDialog(final Activity activity) {
        if (null == dialog) {
            dialog = new CommonDialog(activity);
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentLayout = inflater.inflate(ResourceUtils.getLayoutId(activity, "g1_sdk_age_classification_dialog_layout"), null);
        final RadioGroup ageGroup = (RadioGroup) contentLayout.findViewById(ResourceUtils.getResourceId(activity, "rg_age"));
        dialog.setContentView(contentLayout);
        dialog.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_dialog_confirm_btn_text"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                // With no button checked, getCheckedRadioButtonId returns -1; the dialog then stays
                // open until a choice is made.
                int checkedId = ageGroup.getCheckedRadioButtonId();
                if (checkedId == View.NO_ID) {
                    return;
                }
                // type starts as adult_age and is replaced only for the under-age and between-age
                // buttons; it becomes the label of the tracking event sent after the branch.
                String type = "adult_age";
                if (checkedId == ResourceUtils.getResourceId(activity, "rb_under_age")) {
                    type = "under_required_age";
                    // The follow-up dialog is shown before this one is dismissed below; it is a
                    // separate CommonDialog, so closing the selection dialog leaves it open.
                    showCannotContinueDialog(activity, callback);
                } else if(checkedId == ResourceUtils.getResourceId(activity, "rb_between_age")) {
                    type = "need_parent_agreement_age";
                    showParentAgreementDialog(activity, callback);
                } else if (checkedId == ResourceUtils.getResourceId(activity, "rb_above_age")) {
                    // Only the above-age choice reports success directly from this dialog.
                    callback.satifyRequiredAge();
                }
                RiverDataMonitor.getInstance().trackEvent("custom_age_classification", type, new HashMap<String, String>());
                dismiss();
            }
        });
    }

    /**
     * Between-age branch: the answer is tracked under its own event label, with or without parent
     * agreement, and then mapped to the satisfy or under-age callback.
     */
    private void showParentAgreementDialog(Activity activity, final AgeCallback callback) {
        final CommonDialog parentDialog = new CommonDialog(activity);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View contentLayout = inflater.inflate(ResourceUtils.getLayoutId(activity, "r1_sdk_tip_dialog_content_layout"), null);
        TextView title = (TextView) contentLayout.findViewById(ResourceUtils.getResourceId(activity, "tv_title"));
        TextView message = (TextView) contentLayout.findViewById(ResourceUtils.getResourceId(activity, "tv_message"));
        title.setText(ResourceUtils.getString(activity, "g1_sdk_dialog_notice"));
        message.setText(ResourceUtils.getString(activity, "g1_sdk_with_parents_agreement"));
        parentDialog.setContentView(contentLayout);
        parentDialog.setPositiveButton(ResourceUtils.getStringId(activity, "g1_sdk_yes"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                RiverDataMonitor.getInstance().trackEvent("custom_age_classification", "with_parent_agreement", new HashMap<String, String>());
                callback.satifyRequiredAge();
                parentDialog.dismiss();
            }
        });
        parentDialog.setNegativeButton(ResourceUtils.getStringId(activity, "g1_sdk_no"), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RiverDataMonitor.getInstance().trackViewClick(this, v);
                RiverDataMonitor.getInstance().trackEvent("custom_age_classification", "without_parent_agreement", new HashMap<String, String>());
                callback.underRequiredAge();
                parentDialog.dismiss();
            }
        });
        parentDialog.show();
    }

    /**
     * 弹出年龄分类弹出框
     */
    public void show() {
        // Nothing is displayed when the dialog was never built or the activity fails
        // CommonUtils.isValidActivity, and the UI-show event is tracked only when the dialog is
        // actually shown.
        if (null != dialog && CommonUtils.isValidActivity(activity)) {
            RiverDataMonitor.getInstance().trackUIShow(this);
            dialog.show();
        }
    }

    /**
     * Null-guarded, so calling it before the dialog exists does nothing.
     */
    public void dismiss() {
        if (null != dialog) {
            dialog.dismiss();
        }
    }
}

/*
 * Modal confirmation dialog with cancel and confirm buttons over a dimmed backdrop. Each button
 * reports to the ConfirmCallback and then dismisses. Unlike the privacy dialogs in this package,
 * the callback runs before dismiss, so it sees this dialog still showing.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;

public class RefusePrivacyDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = RefusePrivacyDialog.class.getSimpleName();
    private Activity activity;

    private ConfirmCallback clickListener;

    private Button btnCancel;
    private Button btnConfirm;

    public RefusePrivacyDialog(Activity activity, ConfirmCallback listener) {
        super(activity);
        this.activity = activity;
        this.clickListener = listener;

        initView();

        // With both cancel paths off, the two buttons are the only way to close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        // The window attributes are changed after initView. A dimAmount of 0.4 darkens what is
        // behind to 40 percent, and FLAG_DIM_BEHIND makes the window apply that dim.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.4f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_refuse_privacy_layout"), null);

        btnCancel = (Button) view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_cancel"));
        btnConfirm = (Button) view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_confirm"));

        btnCancel.setOnClickListener(this);
        btnConfirm.setOnClickListener(this);

        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        //调用埋点方法统计点击事件
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        // When the callback is null, the click still dismisses the dialog.
        if(v.equals(btnCancel)) {
            if(clickListener != null) {
                clickListener.onCancel();
            }
            dismiss();
        } else if(v.equals(btnConfirm)) {
            if(clickListener != null) {
                clickListener.onConfirm();
            }
            dismiss();
        }
    }
}

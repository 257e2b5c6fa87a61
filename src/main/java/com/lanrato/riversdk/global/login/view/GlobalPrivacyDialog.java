/*
 * Shows a modal agreement dialog whose tip text names the brand, records a show event when built,
 * and sends each click to the caller's ConfirmCallback. The constructor inflates and wires the
 * layout, then turns off back-press and outside-touch cancelling, so only the accept and close
 * controls end the dialog. Accept and close both dismiss first and then report onConfirm or
 * onCancel. The terms and privacy buttons open a web page and leave the dialog showing.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.global.LocaleUtils;
import com.lanrato.riversdk.global.webview.WebUrlUtils;
import com.lanrato.riversdk.global.webview.WebViewLauncher;

public class GlobalPrivacyDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = GlobalPrivacyDialog.class.getSimpleName();
    private Activity activity;
    
    private ConfirmCallback clickListener;
    
    private ImageView ivClose;
    private TextView tvTips;
    private TextView btnAccept;
    private TextView btnTerms;
    private TextView btnPrivacy;
    
    private boolean agreed = false;
    
    public GlobalPrivacyDialog(Activity activity, ConfirmCallback listener) {
        super(activity);
        this.activity = activity;
        this.clickListener = listener;
        
        initView();
        
        // With both flags off, neither the back key nor a touch outside closes the dialog, so
        // onClick is the only way out.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
    
    private void initView() {
        // The show event is tracked in the constructor path, so every construction counts once,
        // even if show() is never called.
        RiverDataMonitor.getInstance().trackShowPrivacy();

        // The layout is inflated with no parent because setContentView below makes the dialog
        // window its parent.
        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_privacy_layout"), null);
        ivClose = (ImageView) view.findViewById(ResourceUtils.getResourceId(getContext(), "iv_close_btn"));
        tvTips = (TextView) view.findViewById(ResourceUtils.getResourceId(getContext(), "tv_agreements_tips"));
        btnAccept = (TextView) view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_accept"));
        btnTerms = (TextView) view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_terms"));
        btnPrivacy = (TextView) view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_privacy"));
        
        ivClose.setOnClickListener(this);
        btnAccept.setOnClickListener(this);
        btnTerms.setOnClickListener(this);
        btnPrivacy.setOnClickListener(this);
        setContentView(view);
        
        String appName = ResourceUtils.getString(getContext(), "g1_sdk_brand");
        
        // The brand name is formatted into the tips string. VGM mode uses the unformatted
        // string instead, so its text must carry no placeholder.
        String tips = ResourceUtils.getString(getContext(), "g1_sdk_agreements_tips", appName);
        if(LocaleUtils.isVgmMode()) {
            tips =  ResourceUtils.getString(getContext(), "g1_sdk_agreements_tips");
        }
        
        tvTips.setText(tips);
    }
    
    @Override
    public void onClick(View v) {
        //调用埋点方法统计点击事件
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        // Dismissing before the callback means onConfirm or onCancel runs with this dialog already
        // closed.
        if(v.equals(btnAccept)) {
            dismiss();
            if(clickListener != null) {
                clickListener.onConfirm();
            }
        } else if(v.equals(ivClose)) {
            agreed = false;
            dismiss();
            if(clickListener != null) {
                clickListener.onCancel();
            }
        } else if(v.equals(btnTerms)) {
            // Terms and privacy open through the held activity without dismissing, so the dialog
            // stays up underneath.
            WebViewLauncher.openUrl(activity, WebUrlUtils.getTermsUrl());
        } else if(v.equals(btnPrivacy)) {
            WebViewLauncher.openUrl(activity, WebUrlUtils.getPrivacyUrl());
        }
    }
}

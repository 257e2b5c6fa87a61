/*
 * Full-screen dialog that loads a privacy page in an SDK web view and lets that page decide when
 * consent is complete. The page calls back through a JavaScript object registered as "sdkCtrl".
 * Its viewProtocolFinish dismisses the dialog and reports onConfirm. Accept does not confirm
 * directly: it calls the page's callJavascriptMethod with "showNextProtocol", so the page can move
 * to its next document before finishing. Decline reports onCancel and does not dismiss; only
 * viewProtocolFinish closes the dialog.
 */
package com.lanrato.riversdk.global.login.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ResourceUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.callback.ConfirmCallback;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.view.BaseDialog;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewFactory;
import com.lanrato.riversdk.core.webveiew.model.SDKJSMethod;
import com.lanrato.riversdk.global.webview.WebUrlUtils;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;

public class GlobalWebPrivacyDialog extends BaseDialog implements View.OnClickListener {
    public static final String TAG = "GlobalWebPrivacyDialog";
    private Activity activity;

    private ConfirmCallback clickListener;

    private FrameLayout contentLayout;
    private ImageView iconView;
    private Button btnDecline;
    private Button btnAccept;
    private ProgressBar progressBar;
    private SDKWebView webView;

    private String url;
    /**
     * Guards viewProtocolFinish so that repeated calls from the page confirm only once. Decline
     * resets it to false, which lets a later finish confirm again.
     */
    private boolean protocolAccepted = false;

    public GlobalWebPrivacyDialog(Activity activity, ConfirmCallback listener) {
        super(activity, ResourceUtils.getStyleId(activity, "g1_dialog_style"));
        this.activity = activity;
        this.clickListener = listener;

        initView();

        // fullScreen runs after initView, so the content view is already set when the window is
        // resized.
        fullScreen();

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }

    private void applyIcon() {
        if(iconView != null) {
            // The icon is looked up by name through the application context and skipped if the
            // layout has no iv_sdk_icon.
            iconView.setImageResource(ResourceUtils.getDrawableId(activity.getApplicationContext(), "g1_sdk_icon"));
        }
    }

    private void initView() {
        RiverDataMonitor.getInstance().trackShowPrivacy();

        View view = LayoutInflater.from(getContext()).inflate(ResourceUtils.getLayoutId(getContext(), "g1_sdk_webview_privacy_layout"), null);

        btnDecline = (Button) view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_decline"));
        btnAccept = (Button) view.findViewById(ResourceUtils.getResourceId(getContext(), "btn_accept"));
        btnDecline.setText(ResourceUtils.getString(getContext(), "g1_sdk_dialog_decline_btn_text"));
        btnAccept.setText(ResourceUtils.getString(getContext(), "g1_sdk_dialog_accept_btn_text"));

        btnDecline.setOnClickListener(this);
        btnAccept.setOnClickListener(this);

        contentLayout = (FrameLayout) view.findViewById(ResourceUtils.getResourceId(getContext(), "fl_content_view"));

        progressBar = (ProgressBar) view.findViewById(ResourceUtils.getResourceId(getContext(), "pb_progress"));
        iconView = (ImageView) view.findViewById(ResourceUtils.getResourceId(getContext(), "iv_sdk_icon"));

        applyIcon();

        // initWebView must come before addView and loadPrivacyPage, because it creates the webView
        // both of them use.
        initWebView();

        SdkInformation.getInstance().getDataBundle().getBoolData("RiverSDK.HideSDKLogo", false);

        // The web view goes inside fl_content_view, so the buttons and progress bar from the
        // layout stay around it.
        contentLayout.addView(webView);

        setContentView(view);

        // Loading comes last, after setContentView, so the page loads into a view already placed
        // in the dialog.
        loadPrivacyPage();
    }

    @Override
    public void onClick(View v) {
        //调用埋点方法统计点击事件
        RiverDataMonitor.getInstance().trackViewClick(this, v);

        if(v.equals(btnDecline)) {
            protocolAccepted = false;
            if(clickListener != null) {
                clickListener.onCancel();
            }
        } else if(v.equals(btnAccept)) {
            // Builds the argument text "showNextProtocol" (quoted), a comma, and an empty quoted
            // string. This is passed to the page's callJavascriptMethod as the action name and its
            // parameter.
            StringBuilder jsParamBuilder = new StringBuilder();
            jsParamBuilder.append("\"").append(PrivacyJSMethod.SHOWNEXTPROTOCOL).append("\"");
            jsParamBuilder.append(",");
            jsParamBuilder.append("\"\"");
            webView.invokeJSMethod(PrivacyJSMethod.JS_METHOD, jsParamBuilder.toString());
        }
    }

    private void loadPrivacyPage(){
        // An empty url falls back to the privacy dialog URL, which is then kept in the field for
        // later loads.
        if (StringUtils.isEmpty(url)) {
            url = WebUrlUtils.getPrivacyDialogUrl();
        }
        webView.loadUrl(url);
    }

    private void initWebView() {
        webView = WebViewFactory.getInstance().createWebView(activity);
        webView.setProgressBar(progressBar);

        SDKJSMethod jsMethod = new PrivacyJSMethod();
        jsMethod.setWebView(webView);

        // The page reaches this object's public methods, such as viewProtocolFinish, under the
        // name sdkCtrl.
        webView.addJavascriptInterface(jsMethod, "sdkCtrl");
    }

    /**
     * Inner, not static, so it can read and set protocolAccepted, call clickListener and dismiss
     * the enclosing dialog.
     */
    private class PrivacyJSMethod extends GlobalJSMethod {
        private static final String TAG = "PrivacyJSMethod";
        public static final String JS_METHOD = "callJavascriptMethod";
        public static final String SHOWNEXTPROTOCOL = "showNextProtocol";

        /**
         * Called by the page when consent is done. params is only logged. The dialog is dismissed
         * before onConfirm runs.
         */
        public void viewProtocolFinish(String params) {
            if(!protocolAccepted) {
                protocolAccepted = true;
                LogHelper.i(TAG, "viewProtocolFinish params = " + params);
                GlobalWebPrivacyDialog.this.dismiss();
                if(clickListener != null) {
                    clickListener.onConfirm();
                }
            }
        }


    }
}

/*
 * Builds a full-screen web page screen from the launch extras, loads the "url" extra and wires the
 * page bridge to its web view. The SDK activity or a dialog host drives it through the IView
 * lifecycle: attach reports show, resume and pause go to the web view, back goes back a page or
 * closes, and destroy reports dismiss once and frees the web view. Show and dismiss are reported
 * only when the view is not in a dialog.
 */
package com.lanrato.riversdk.global.webview.view;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.login.activity.SDKLoginActivity;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.view.IView;
import com.lanrato.riversdk.core.webveiew.SDKWebView;
import com.lanrato.riversdk.core.webveiew.WebViewFactory;
import com.lanrato.riversdk.global.GlobalConstants;
import com.lanrato.riversdk.global.webview.WebViewLauncher;
import com.lanrato.riversdk.global.webview.model.GlobalJSMethod;
import com.lanrato.riversdk.global.webview.presenter.WVActivityPresenter;

/**
 * An SDK web page screen: a web view loading the "url" launch extra (under EXTRA_DATA) with the
 * page bridge registered as sdkCtrl, a load progress bar and a close button. Shown in the SDK's
 * activity it reports show and dismiss to the game's view callback and the back key goes back a
 * page; shown in a dialog (popups) closing dismisses the dialog.
 */
public class GlobalWebContentView extends IView {
    public static final String TAG = "GlobalWebContentView";

    private final WVActivityPresenter presenter = new WVActivityPresenter();
    private SDKWebView webView;
    private TextView closeView;
    private boolean destroyed;
    /** What the view was opened with (the launch extras). */
    private final Bundle extras;

    public GlobalWebContentView(Activity activity, Bundle bundle) {
        super(activity, bundle);
        // Launchers put their extras in a nested bundle under EXTRA_DATA; when that bundle is
        // absent, extras is an empty bundle, so getPurchaseInfo and the url lookup never see null.
        Bundle extraData = mBundle.getBundle(SDKLoginActivity.EXTRA_DATA);
        extras = extraData != null ? extraData : new Bundle();
        initView();
        String url = extras.getString(WebViewLauncher.EXTRA_URL);
        LogHelper.d(TAG, "load url=" + url);
        // initView must run first because it creates the web view; an empty or missing url leaves
        // the page blank.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    private void initView() {
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.WHITE);

        webView = WebViewFactory.getInstance().createWebView(mActivity);
        // Children are added in the order web view, progress bar, close button, so the bar and the
        // button are drawn over the page.
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ProgressBar progressBar = new ProgressBar(mActivity, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT, dp(3), Gravity.TOP));
        webView.setProgressBar(progressBar);

        closeView = new TextView(mActivity);
        closeView.setText("\u2715");
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        closeView.setTextColor(Color.DKGRAY);
        closeView.setGravity(Gravity.CENTER);
        closeView.setOnClickListener(this);
        addView(closeView, new FrameLayout.LayoutParams(dp(44), dp(44), Gravity.TOP | Gravity.END));

        GlobalJSMethod jsMethod = new GlobalJSMethod();
        jsMethod.setWebView(webView);
        // The bridge keeps the web view so it can answer pages and find this view as its host.
        webView.addJavascriptInterface(jsMethod, GlobalConstants.SDK_CTRL_NAME);
    }

    private int dp(int value) {
        // Converts dp to pixels for the current screen and truncates: dp(44) at density 2.0 gives
        // 88, and dp(3) at density 1.5 gives 4 (4.5 truncated).
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public SDKWebView getWebView() {
        return webView;
    }

    /**
     * The order of a payment page (the "purchase_info" extra), or null.
     */
    public PurchaseInfo getPurchaseInfo() {
        Object value = extras.getSerializable(WebViewLauncher.EXTRA_PURCHASE_INFO);
        return value instanceof PurchaseInfo ? (PurchaseInfo) value : null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isShownInDialog()) {
            presenter.notifyViewShow();
        }
    }

    @Override
    public void onClick(View view) {
        RiverDataMonitor.getInstance().trackViewClick(this, view);
        // Every click is tracked first; only the close button acts.
        if (view == closeView) {
            close();
        }
    }

    @Override
    public void onResume(Activity activity) {
        webView.onResume();
    }

    @Override
    public void onPause(Activity activity) {
        webView.onPause();
    }

    @Override
    public void onBackPressed() {
        presenter.goBackOrFinish(mActivity, webView);
    }

    @Override
    public void onDestroy(Activity activity) {
        // Guards against a second destroy, which would report dismiss again and destroy the web
        // view twice.
        if (destroyed) {
            return;
        }
        destroyed = true;
        if (!isShownInDialog()) {
            presenter.notifyViewDismiss();
        }
        // The web view is taken out of the view tree before destroy, so it is no longer attached
        // when torn down.
        removeView(webView);
        webView.destroy();
    }
}

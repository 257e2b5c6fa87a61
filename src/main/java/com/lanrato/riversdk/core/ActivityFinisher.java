/*
 * Helpers that close a screen: finishActivity finishes an activity unless it is null or already
 * finishing, and goBackOrFinish first steps back through a WebView's history and only finishes the
 * activity when there is no WebView or no page to go back to.
 */
package com.lanrato.riversdk.core;

import android.app.Activity;
import android.webkit.WebView;

import com.lanrato.riversdk.core.purchase.BasePurchaseBusiness;
import com.lanrato.riversdk.core.purchase.PurchaseBusinessFactory;

/**
 * 封装一些常用的关闭该界面的方法
 */
public class ActivityFinisher {
    protected final BasePurchaseBusiness purchaseBusiness = PurchaseBusinessFactory.getDefaultBusiness();

    /**
     * 关闭当前的Activity
     */
    public void finishActivity(Activity activity){
        // Skipping an activity that is already finishing avoids a second finish call, and a null
        // activity is simply ignored.
        if(activity != null && !activity.isFinishing()){
            activity.finish();
        }
    }

    /**
     * 如果WebView能够返回，就直接webView.goBack(), 否则直接关闭当前Activity
     */
    public void goBackOrFinish(Activity activity, WebView webView) {

        if (webView == null) {
            // 如果没有WebView, 直接关闭当前界面
            finishActivity(activity);
            return;
        }

        if (webView.canGoBack()) {
            // 如果能够返回，就返回上一页
            webView.goBack();

        } else {
            // 否则就直接关闭当前的Activity
            finishActivity(activity);
        }

    }

    public interface OnFinishedListener {
        void onFinished(String key, String value);
    }
}

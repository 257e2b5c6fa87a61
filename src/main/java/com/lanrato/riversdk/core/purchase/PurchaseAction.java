/*
 * Holds the settings for one purchase request and acts as its entry point: a caller chains the
 * setters, fills extras with putExtra, then calls one of the action methods. Each of those methods
 * hands this object, with the given context or activity, to the PurchaseManager singleton, which
 * reads the platform, purchase info, callbacks and extra actions back through the getters. The
 * cancelled and finished flags are plain fields that only change through setCancelled and
 * markFinished.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.Action;
import com.lanrato.riversdk.core.purchase.PurchaseCallback;
import com.lanrato.riversdk.core.purchase.ChainConfig;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;

/**
 * ClassName: PurchaseAction <br/>
 * Description: PurchaseAction.java <br>
 * 
 */
public class PurchaseAction {

    public static final String TAG = "PurchaseAction";
    /**支付平台标识*/
    private PlatformInfo.Platform platform;
    /**支付信息*/
    private PurchaseInfo purchaseInfo;
    /**支付流程前执行的action*/
    private Action[] preActions;
    /**支付Callback*/
    private PurchaseCallback purchaseListener;
    /**服务器交互接口*/
    private PurchaseServerAction serverAction;
    /**ActionChain执行过程的监听*/
    private PurchaseListener actionListener;
    /**购买流程限制策略*/
    private ChainConfig limitedStrategy;
    /**支付流程后执行的action*/
    private Action[] afterActions;
    /**取消操作*/
    private boolean cancelled = false;
    /**流程已结束标记*/
    private boolean finished = false;

    /**额外信息的传递*/
    private Bundle extras = new Bundle();

    public PurchaseListener getActionListener() {
        return actionListener;
    }

    public Action[] getAfterActions() {
        return afterActions;
    }

    public Bundle getExtras() {
        return extras;
    }

    public ChainConfig getLimitedStrategy() {
        return limitedStrategy;
    }

    public PlatformInfo.Platform getPlatform() {
        return platform;
    }

    /**
     * Null until setPreActions is called; the manager passes this value straight to the chain's
     * prependActions, so null and empty arrays both reach it.
     */
    public Action[] getPreActions() {
        return preActions;
    }

    public PurchaseInfo getPurchaseInfo() {
        return purchaseInfo;
    }

    public PurchaseCallback getPurchaseListener() {
        return purchaseListener;
    }

    public PurchaseServerAction getServerAction() {
        return serverAction;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isFinished() {
        return finished;
    }

    public PurchaseAction setPlatform(PlatformInfo.Platform platform) {
        this.platform = platform;
        return this;
    }

    /**
     * As a varargs method, calling it with no arguments stores an empty array, not null; an array
     * passed in directly is stored as that same array.
     */
    public PurchaseAction setPreActions(Action... preActions) {
        this.preActions = preActions;
        return this;
    }

    public PurchaseAction setPurchaseInfo(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
        return this;
    }

    public PurchaseAction setPurchaseListener(PurchaseCallback purchaseListener) {
        this.purchaseListener = purchaseListener;
        return this;
    }

    public PurchaseAction setServerAction(PurchaseServerAction serverAction) {
        this.serverAction = serverAction;
        return this;
    }

    /**
     * Does nothing, and reports nothing, when the platform fails the manager's check.
     */
    public void initPurchase(Context context) {
        PurchaseManager.getInstance().initPurchase(context, this);
    }

    public PurchaseAction setActionListener(PurchaseListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public PurchaseAction setLimitedStrategy(ChainConfig limitedStrategy) {
        this.limitedStrategy = limitedStrategy;
        return this;
    }

    public PurchaseAction setAfterActions(Action... afterActions) {
        this.afterActions = afterActions;
        return this;
    }

    public void setCancelled(boolean cancel) {
        this.cancelled = cancel;
    }

    /**
     * Bundle keys are shared across the three overloads, so putting a key again replaces its
     * earlier value even if the type differs.
     */
    public PurchaseAction putExtra(String key, String value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putString(key, value);
        return this;
    }

    public PurchaseAction putExtra(String key, boolean value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putBoolean(key, value);
        return this;
    }

    public PurchaseAction putExtra(String key, int value) {
        if (extras == null) {
            extras = new Bundle();
        }
        extras.putInt(key, value);
        return this;
    }

    /**
     * One-way: no method in this class sets finished back to false, so a reused instance stays
     * finished.
     */
    public void markFinished() {
        this.finished = true;
    }

    /**
     * 直接进入支付流程
     * 
     * @param activity
     */
    public void purchase(Activity activity) {
        // Purchase type 1 runs the one-time product chain and type 2 the subscription chain; any
        // other type starts no chain and calls no callback.
        PurchaseManager.getInstance().purchase(activity, this);
    }

    /**
     * 直接进入支付流程，异步版本
     *
     * @param activity
     */
    public void purchaseAsync(Activity activity) {
        // Differs from purchase only for type 1, which uses the async chain; type 2 runs the same
        // subscription chain.
        PurchaseManager.getInstance().purchaseAsync(activity, this);
    }

    /**
     * 开始查询商品
     *
     * @param type
     * @param productIds
     */
    public void queryProductList(Context context, int type, List<String> productIds) {
        // When the platform check fails, the listener gets error code 20010 for type 1 and 20011
        // for any other type.
        PurchaseManager.getInstance().queryProductList(context, type, productIds, this);
    }

    /**
     * 查询所有未支付成功的订单，用于补单
     * 
     * @param activity
     * @param purchaseData
     */
    public void purchaseStoreData(Activity activity, StorePurchaseData purchaseData) {
        PurchaseManager.getInstance().purchaseStoreData(activity, purchaseData, this);
    }

    /**
     * 商品消耗
     *
     * @param context
     */
    public void consumeAll(Context context) {
        // Runs with the application context and leaves out this object's pre and after actions.
        PurchaseManager.getInstance().consumeAll(context, this);
    }

    /**
     * 处理onActivityResult
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Must be forwarded from the host activity's onActivityResult so the platform handler sees
        // the result.
        PurchaseManager.getInstance().onActivityResult(activity, requestCode, resultCode, data, this);
    }

}

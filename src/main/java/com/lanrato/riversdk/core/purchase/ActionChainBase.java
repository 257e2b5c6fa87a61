package com.lanrato.riversdk.core.purchase;

import android.content.Context;
import android.os.Bundle;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.core.purchase.action.chain.RealActionChain;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store purchase chain. It keeps the SDK order of each running purchase, ends a delivered
 * purchase with a Bundle holding the SDK and store order ids (SDK_ORDER_ID, CO_ORDER_ID), adds the
 * failed step and the order ids to every failure (PURCHASE_STEP, SDK_ORDER_ID, CO_ORDER_ID), and
 * when delivery fails hands the purchase to the resupply step if the chain has one.
 */
public class ActionChainBase extends RealActionChain {
    public static final String TAG = "ActionChainBase";
    private static final String DELIVER_ACTION = "DeliverAction";
    private static final String RESUPPLY_ACTION = "ResupplyAction";

    /**
     * The SDK order of each purchase that is running, until it ends.
     */
    public static final Map<PurchaseInfo, OrderInfo> orderInfoCache = new ConcurrentHashMap<>();

    public ActionChainBase(Context context, List<Action> actions, int currentIndex,
                           PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        super(context, actions, currentIndex, purchaseHandler, purchaseAction);
    }

    public ActionChainBase(Context context, List<Action> actions, int currentIndex,
                           PurchaseHandler purchaseHandler, PurchaseAction purchaseAction, String actionFlow) {
        super(context, actions, currentIndex, purchaseHandler, purchaseAction, actionFlow);
    }

    @Override
    protected ActionChain createChain(Context context, List<Action> actions, int currentIndex,
                                      PurchaseHandler purchaseHandler, PurchaseAction action, String actionFlow) {
        return new ActionChainBase(getContext(), actions, currentIndex, purchaseHandler, action, actionFlow);
    }

    @Override
    protected void onStepResult(String actionName, PurchaseResult purchaseResult, Object params) {
        // Any step that returns an OrderInfo becomes the purchase's cached order, so a later order
        // result replaces an earlier one. Nothing is cached while the chain has no purchase.
        Object data = purchaseResult.getData();
        if (data instanceof OrderInfo && purchaseInfo != null) {
            orderInfoCache.put(purchaseInfo, (OrderInfo) data);
        }
        // A delivered purchase skips only the resupply steps that come right after it. Any other
        // step after them still runs with the delivery's data.
        if (DELIVER_ACTION.equals(actionName)) {
            // Delivered: a resupply step right after delivery is only for failed deliveries.
            int next = currentIndex;
            // currentIndex already points past the delivery step. Example: steps Order, Pay,
            // Deliver, Resupply with currentIndex 3 give next 4, which equals the size, so the
            // purchase ends.
            while (next < actions.size() && RESUPPLY_ACTION.equals(actions.get(next).name)) {
                next++;
            }
            if (next >= actions.size()) {
                onSuccess(data);
            } else {
                proceed(data, next);
            }
            return;
        }
        super.onStepResult(actionName, purchaseResult, params);
    }

    @Override
    protected void handleCallbackFailed(String actionName, int code, String msg, Map<String, Object> ext) {
        // A failed delivery that can be resupplied is not reported. The chain goes on, and the
        // purchase ends later through the resupply step.
        if (DELIVER_ACTION.equals(actionName) && resupplyAfterDeliver()) {
            return;
        }
        super.handleCallbackFailed(actionName, code, msg, withOrderIds(actionName, ext));
    }

    @Override
    protected void handleCallbackError(String actionName, int code, String msg, Map<String, Object> ext) {
        if (DELIVER_ACTION.equals(actionName) && resupplyAfterDeliver()) {
            return;
        }
        super.handleCallbackError(actionName, code, msg, withOrderIds(actionName, ext));
    }

    /**
     * Runs the resupply step with the purchase whose delivery failed; false when there is none.
     */
    private boolean resupplyAfterDeliver() {
        int resupplyIndex = indexOfAction(RESUPPLY_ACTION);
        Action deliverAction = getPreviousAction();
        // The resupply step has to sit at or after the current position. The delivery must also
        // have run on a store purchase, because that same purchase is handed to the resupply step.
        if (resupplyIndex < currentIndex || deliverAction == null
                || !(deliverAction.getParams() instanceof StorePurchaseData)) {
            return false;
        }
        LogHelper.d(TAG, "deliver failed, resupply at index " + resupplyIndex);
        proceed(deliverAction.getParams(), resupplyIndex);
        return true;
    }

    private Map<String, Object> withOrderIds(String actionName, Map<String, Object> ext) {
        // A given map is filled in place, so the caller's map gains the three keys. Only a null
        // map is replaced.
        Map<String, Object> result = ext != null ? ext : new HashMap<String, Object>(4);
        result.put("PURCHASE_STEP", actionName);
        // Both ids fall back to "" when unknown, never null.
        result.put("SDK_ORDER_ID", sdkOrderId());
        result.put("CO_ORDER_ID", storeOrderId(null));
        return result;
    }

    private String sdkOrderId() {
        OrderInfo orderInfo = purchaseInfo == null ? null : orderInfoCache.get(purchaseInfo);
        return orderInfo == null || orderInfo.getOrderId() == null ? "" : orderInfo.getOrderId();
    }

    /**
     * The store order id of the given data, else of the store purchase some step produced.
     */
    private String storeOrderId(Object data) {
        StorePurchaseData purchase = data instanceof StorePurchaseData ? (StorePurchaseData) data : null;
        // Stops at the first step whose result is a store purchase; later steps are not looked at.
        for (int i = 0; purchase == null && i < actions.size(); i++) {
            PurchaseResult result = actions.get(i).getPurchaseResult();
            if (result != null && result.getData() instanceof StorePurchaseData) {
                purchase = (StorePurchaseData) result.getData();
            }
        }
        return purchase == null || purchase.getOrderId() == null ? "" : purchase.getOrderId();
    }

    /**
     * The purchase ends with the SDK and store order ids.
     */
    @Override
    public void onSuccess(Object object) {
        Bundle bundle = new Bundle();
        bundle.putString("SDK_ORDER_ID", sdkOrderId());
        bundle.putString("CO_ORDER_ID", storeOrderId(object));
        // The ids are read before the cached order is removed. After clearOrder the SDK order id
        // would be "".
        clearOrder();
        super.onSuccess(bundle);
    }

    @Override
    public void onError(int code, String msg, Map<String, Object> extData) {
        clearOrder();
        super.onError(code, msg, extData);
    }

    @Override
    public void onFailure(int code, String msg) {
        clearOrder();
        super.onFailure(code, msg);
    }

    @Override
    public void onCancel() {
        clearOrder();
        super.onCancel();
    }

    /**
     * Every way the purchase ends goes through here, so the shared cache holds only purchases
     * still running.
     */
    private void clearOrder() {
        if (purchaseInfo != null) {
            orderInfoCache.remove(purchaseInfo);
        }
    }
}

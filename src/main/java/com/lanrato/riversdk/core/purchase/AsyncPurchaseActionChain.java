/*
 * Adds step handling by name for the asynchronous purchase. The in-app step gets an OrderInfo
 * taken from, or created in, ActionChainBase.orderInfoCache for this PurchaseInfo. The order-id
 * step only updates that cached order when its background result arrives, and the delivery step is
 * handed the cached order before it starts. After delivery the flow jumps to the step named
 * ConsumeAction, and consume outcomes report the result of the step that ran before consume in
 * actionFlow. The static aborted flag is cleared when index 0 starts and set by each final
 * outcome, so late order-id results are dropped.
 */
package com.lanrato.riversdk.core.purchase;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.PurchaseAction;
import com.lanrato.riversdk.core.purchase.PurchaseHandler;
import com.lanrato.riversdk.core.purchase.Action;
import com.lanrato.riversdk.core.purchase.ConsumeAction;
import com.lanrato.riversdk.core.purchase.DeliverAsyncAction;
import com.lanrato.riversdk.core.purchase.GetOrderIdAsyncAction;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.List;
import java.util.Map;

/**
 * 异步支付处理流程
 */
public class AsyncPurchaseActionChain extends ActionChainBase {

    private static final String TAG = "AsyncPurchaseActionChain";

    //购买结束后忽略后续回调
    private static boolean aborted;

    public AsyncPurchaseActionChain(Context context, List<Action> actions, int currentIndex, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        super(context, actions, currentIndex, purchaseHandler, purchaseAction);
    }

    public AsyncPurchaseActionChain(Context context, List<Action> actions, int currentIndex, PurchaseHandler purchaseHandler,
                                    PurchaseAction purchaseAction, String actionFlow) {
        super(context, actions, currentIndex, purchaseHandler, purchaseAction,actionFlow);
    }

    @Override
    protected ActionChain createChain(Context context, List<Action> actions, int currentIndex, PurchaseHandler purchaseHandler, PurchaseAction purchaseAction, String actionFlow) {
        // Keeps later steps on this class so the routing by name applies to every step.
        return new AsyncPurchaseActionChain(getContext(),actions,currentIndex,purchaseHandler,purchaseAction,actionFlow);
    }

    @Override
    public void proceed(Object object, int actionIndex) {
        // Index 0 marks a new purchase; the flag is static, so all instances of this class share
        // it.
        if (actionIndex == 0) {
            LogHelper.d(TAG, "proceed purchase start!!");
            aborted = false;
        }
        // 流程完成回调结果
        if (actionIndex < 0 || actionIndex >= this.actions.size()) {
            super.proceed(object, actionIndex);
            return;
        }

        final Action currentAction = actions.get(actionIndex);
        // Steps are matched by name, and the casts below assume an action with that name has the
        // matching type.
        switch (currentAction.name) {
            case "InAppPurchaseAction":
                // In-app and consume steps return here because their handlers call the base
                // proceed themselves.
                handleInAppStart(object, actionIndex);
                return;
            case "ConsumeAction":
                handleConsumeStart((ConsumeAction) currentAction, object, actionIndex);
                return;
            case DeliverAsyncAction.NAME:
                DeliverAsyncAction deliverAsyncAction = (DeliverAsyncAction) currentAction;
                // Delivery needs the order before it starts, because its bundle is built from this
                // OrderInfo; if the cache has none, null is set.
                deliverAsyncAction.setOrderInfo(getCachedOrderInfo(purchaseInfo));
                break;
        }
        super.proceed(object, actionIndex);
    }

    private OrderInfo getCachedOrderInfo(PurchaseInfo purchaseInfo) {
        return ActionChainBase.orderInfoCache.get(purchaseInfo);
    }

    private void handleConsumeStart(ConsumeAction consumeAction, Object object, int actionIndex) {
        LogHelper.d(TAG, "handleConsumeStart indexFlow=" + this.actionFlow);
        // Consume is not yet in the flow when it starts, so this normally gives the last step run,
        // e.g. flow "024" with consume at index 3 gives 4. A result of -1 falls back to the step
        // just before consume in the list.
        final int indexInFlow = indexInFlow(actionIndex);
        int preActionIndex = indexInFlow == -1 ? actionIndex - 1 : indexInFlow;
        Action preAction = actions.get(preActionIndex);
        PurchaseResult preResult = preAction.getPurchaseResult();
        // A missing result from that step fails with 20040.
        if (preAction.getPurchaseResult() == null) {
            this.onFailure(20040, ERROR_DURING_PURCHASE);
            return ;
        }
        // Consume goes ahead when the prior step succeeded or its status code is 0; otherwise the
        // prior step's code and message end the purchase as an error.
        if (preResult.isSuccess() || preResult.getStatusCode() == 0) {
            super.proceed(object, actionIndex);
        } else {
            this.onError(preResult.getCode(), preResult.getMessage(), null);
        }
    }

    private void handleInAppStart(Object object, int actionIndex) {
        // Reuses the order cached for this PurchaseInfo; otherwise one is created and cached so
        // the order-id and delivery steps can find it.
        OrderInfo order = getCachedOrderInfo(purchaseInfo);
        // The incoming params count as product details only when they have that type; otherwise
        // null is used.
        PurchaseProductDetails productDetails = (object instanceof PurchaseProductDetails) ? (PurchaseProductDetails) object : null;
        if (order == null) {
            order = this.serverAction.createOrderInfo("", this.purchaseInfo, productDetails);
            ActionChainBase.orderInfoCache.put(purchaseInfo, order);
        }
        // Product details are replaced when the order has none or they are not valid, so a cached
        // order picks up the details from this call.
        if (order.getProductDetails() == null || !order.getProductDetails().isVaild()) {
            order.setProductDetails(productDetails);
        }
        // The in-app step receives the order in place of the original params.
        super.proceed(order, actionIndex);
    }

    @Override
    protected void onStepResult(String actionName, PurchaseResult purchaseResult, Object params) {
        switch (actionName) {
            case "ConsumeAction":
                handleConsumeResult(purchaseResult);
                break;
            // The order-id step let the flow continue when it started, so its later result only
            // updates the cache and does not proceed.
            case GetOrderIdAsyncAction.NAME:
                handleGetOrderIdSuccess(purchaseResult);
                break;
            case DeliverAsyncAction.NAME:
                try {
                    // After delivery the flow jumps to the step named ConsumeAction with the
                    // delivery step's params, even if other steps lie in between.
                    int consumeActionIndex = indexOfAction("ConsumeAction");
                    proceed(params, consumeActionIndex);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    this.onSuccess(purchaseResult.getData());
                }
                break;
            default:
                super.onStepResult(actionName, purchaseResult, params);
        }

    }

    private void handleConsumeResult(PurchaseResult currPurchaseResult) {
        // currentIndex - 1 is the consume step that just finished and is now in the flow, so
        // indexInFlow gives the step run before it, e.g. flow "0243" with consume at 3 gives 4.
        int preActionIndex = currentIndex - 1;
        int indexInFlow = indexInFlow(preActionIndex);
        // A result of -1, when consume is first in the flow, falls back two places before
        // currentIndex.
        preActionIndex = indexInFlow == -1 ? preActionIndex - 1 : indexInFlow;
        Action consumeAction = actions.get(currentIndex - 1);
        StorePurchaseData purchaseData = (StorePurchaseData) consumeAction.getParams();

        Action preAction = actions.get(preActionIndex);
        // When the prior step has a stored result, it replaces consume's own, so the purchase
        // outcome is that step's result.
        if (preAction.getPurchaseResult() != null) {
            currPurchaseResult = preAction.getPurchaseResult();
        }
        if (currPurchaseResult == null) {
            this.onError(20040, ERROR_DURING_PURCHASE, null);
            return;
        }
        // A ClassCastException while the success data is delivered becomes error 20040.
        if (currPurchaseResult.isSuccess()) {
            try {
                this.onSuccess(currPurchaseResult.getData());
            } catch (ClassCastException e) {
                e.printStackTrace();
                this.onError(20040, ERROR_DURING_PURCHASE, null);
            }
        } else {
            this.onError(currPurchaseResult.getCode(), currPurchaseResult.getMessage(), null);
        }
    }

    private void handleGetOrderIdSuccess(PurchaseResult currPurchaseResult) {
        // A final outcome has already been reported, so this background result is ignored.
        if (aborted) {
            LogHelper.d(TAG, "handleGetOrderIdSucc purchase was abort!!");
            return;
        }
        // Only OrderInfo data is used. The first result is cached as it is; later ones overwrite
        // only the order id, and only when it is non-empty, which keeps product details set by the
        // in-app step.
        if (currPurchaseResult != null && currPurchaseResult.getData() instanceof OrderInfo) {
            OrderInfo currentOrderInfo = (OrderInfo) currPurchaseResult.getData();
            OrderInfo order = getCachedOrderInfo(purchaseInfo);
            if (order == null) {
                ActionChainBase.orderInfoCache.put(purchaseInfo, currentOrderInfo);
            } else {
                if (StringUtils.isNotEmpty(currentOrderInfo.getOrderId())) {
                    order.setOrderId(currentOrderInfo.getOrderId());
                }
            }
        }
    }


    @Override
    protected void handleCallbackFailed(String actionName, int code, String msg, Map<String, Object> ext) {
        // Consume failures report the prior step's outcome; delivery failures still go on to
        // consume.
        switch (actionName) {
            case "ConsumeAction":
                handleConsumeError(code, msg, ext);
                break;
            case DeliverAsyncAction.NAME:
                // getPreviousAction is the delivery step that reported, and its params are passed
                // to the consume step.
                DeliverAsyncAction deliverAsyncAction = (DeliverAsyncAction) getPreviousAction();
                try {
                    Object deliverParams = deliverAsyncAction.getParams();
                    int consumeActionIndex = indexOfAction("ConsumeAction");
                    proceed(deliverParams, consumeActionIndex);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    // A type mismatch ends the purchase with the delivery step's stored code and
                    // message.
                    this.onFailure(deliverAsyncAction.getPurchaseResult().getCode(), deliverAsyncAction.getPurchaseResult().getMessage());
                }
                break;
            default:
                super.handleCallbackFailed(actionName, code, msg, ext);
        }
    }

    @Override
    protected void handleCallbackError(String actionName, int code, String msg, Map<String, Object> ext) {
        switch (actionName) {
            case "ConsumeAction":
                handleConsumeError(code, msg, ext);
                break;
            // Unlike a failure, a delivery error continues with the step after delivery rather
            // than jumping to consume.
            case DeliverAsyncAction.NAME:
                try {
                    Action deliverAction = getPreviousAction();
                    Object deliverParams = deliverAction.getParams();
                    LogHelper.d(TAG, "handleCallbackError continue next step. params:" + StringUtils.objectToString(deliverParams));
                    proceed(deliverParams);
                } catch (ClassCastException e) {
                    e.printStackTrace();
                    super.handleCallbackError(actionName, code, msg, ext);
                }
                break;
            default:
                super.handleCallbackError(actionName, code, msg, ext);
        }
    }

    /**
     * The prior step's result decides: success data still ends as success, an unsuccessful result
     * ends as an error, and with no result the consume error itself is passed on.
     */
    private void handleConsumeError(int code, String msg, Map<String, Object> ext) {
        int preActionIndex = currentIndex - 1;
        int indexInFlow = indexInFlow(preActionIndex);
        preActionIndex = indexInFlow == -1 ? preActionIndex - 1 : indexInFlow;

        Action preAction = actions.get(preActionIndex);
        PurchaseResult purchaseResult = preAction.getPurchaseResult();
        if (purchaseResult == null) {
            this.onError(code, msg, ext);
            return;
        }
        if (purchaseResult.isSuccess()) {
            try {
                this.onSuccess(purchaseResult.getData());
            } catch (ClassCastException e) {
                e.printStackTrace();
                this.onError(code, msg, ext);
            }
        } else {
            this.onError(purchaseResult.getCode(), purchaseResult.getMessage(), null);
        }
    }

    /**
     * Each final outcome sets the static flag first so that pending order-id results are dropped.
     */
    @Override
    public void onError(int code, String msg, Map<String, Object> extData) {
        aborted = true;
        super.onError(code, msg, extData);
    }

    @Override
    public void onSuccess(Object object) {
        aborted = true;
        super.onSuccess(object);
    }

    @Override
    public void onFailure(int code, String msg) {
        aborted = true;
        super.onFailure(code, msg);
    }

    @Override
    public void onCancel() {
        aborted = true;
        super.onCancel();
    }
}

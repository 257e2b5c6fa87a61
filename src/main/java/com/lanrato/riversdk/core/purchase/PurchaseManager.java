/*
 * Routes each PurchaseAction request to the handler registered for its platform and runs the
 * request as a chain of steps. Most entry points first pass the platform to the PURCHASE checker,
 * and the purchase ones also require a valid activity; they then look up the platform's config and
 * handler by the same platform key. A private builder lists the steps in a fixed order, wraps them
 * in a chain type, adds the caller's pre and after actions where the flow allows it, and calls
 * proceed with the config. A failed check is reported through the purchase listener's onFailure,
 * and init and onActivityResult call the handler directly.
 */
package com.lanrato.riversdk.core.purchase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ActivityUtils;
import com.lanrato.riversdk.component.core.model.ComponentType;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.BundleAction;
import com.lanrato.riversdk.core.purchase.ConsumeAction;
import com.lanrato.riversdk.core.purchase.ConsumeListAction;
import com.lanrato.riversdk.core.purchase.AcknowledgeAction;
import com.lanrato.riversdk.core.purchase.AcknowledgeListAction;
import com.lanrato.riversdk.core.purchase.Action;
import com.lanrato.riversdk.core.purchase.GetOrderIdAction;
import com.lanrato.riversdk.core.purchase.InAppPurchaseAction;
import com.lanrato.riversdk.core.purchase.InitAction;
import com.lanrato.riversdk.core.purchase.QueryAction;
import com.lanrato.riversdk.core.purchase.QueryProductListAction;
import com.lanrato.riversdk.core.purchase.QueryPurchases2Action;
import com.lanrato.riversdk.core.purchase.QueryPurchasesAction;
import com.lanrato.riversdk.core.purchase.SubscriptionInitAction;
import com.lanrato.riversdk.core.purchase.SubscriptionPurchaseAction;
import com.lanrato.riversdk.core.purchase.SubscriptionQueryAction;
import com.lanrato.riversdk.core.purchase.DeliverAsyncAction;
import com.lanrato.riversdk.core.purchase.GetOrderIdAsyncAction;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.ActionChainBase;
import com.lanrato.riversdk.core.purchase.AsyncPurchaseActionChain;
import com.lanrato.riversdk.core.purchase.action.chain.ConsumeListChain;
import com.lanrato.riversdk.core.purchase.action.chain.StorePurchaseChain;
import com.lanrato.riversdk.core.purchase.action.chain.RealActionChain;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import app.platform.component.ComponentRegistry;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * ClassName: PurchaseManager <br/>
 * Function: 支付模块管理器.<br/>
 *
 */
public class PurchaseManager extends ComponentRegistry {

    private static final String TAG = "RiverPurchaseHandler";
    /**
     * volatile makes the instance written inside the lock visible to threads that read it in the
     * unlocked first check.
     */
    private static volatile PurchaseManager instance;

    private PurchaseManager() {
        super();
    }

    /**
     * Double-checked locking: the lock is taken only while the instance is still null, and the
     * second check stops two racing threads from each creating one.
     */
    public static PurchaseManager getInstance() {
        if (instance == null) {
            synchronized (PurchaseManager.class) {
                if (instance == null) {
                    instance = new PurchaseManager();
                }
            }
        }
        return instance;
    }

    /**
     * 直接进入支付流程，异步查询版本.一次性商品(Product)与订阅型商品(Subscription)分流使用不同ActionChain.
     *
     * @param activity
     * @param purchaseAction
     */
    public void purchaseAsync(Activity activity, PurchaseAction purchaseAction) {

        // Both the platform check and the activity check must pass; failing either one gives the
        // same failure message and code 0.
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) && ActivityUtils.isValidActivity(activity)) {
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.purchaseConfigs.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) handlerMap(ComponentType.PURCHASE)
                    .get(purchaseAction.getPlatform());

            // Only purchase types 1 and 2 are routed; any other value returns here without a
            // callback.
            if (purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
                purchaseWithActionChainAsync(activity, platformConfig, purchaseHandler, purchaseAction);
            } else if (purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
                purchaseWithSubscriptionChain(activity, platformConfig, purchaseHandler, purchaseAction);
            }
        } else {
            String message = "params is empty or the " + purchaseAction.getPlatform().name()
                    + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, message);
        }
    }

    /**
     * 直接进入支付流程.一次性商品(Product)与订阅型商品(Subscription)分流使用不同ActionChain.
     * 
     * @param activity
     * @param purchaseAction
     */
    public void purchase(Activity activity, PurchaseAction purchaseAction) {

        // Same checks and failure path as purchaseAsync; only the chain for type 1 differs.
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) && ActivityUtils.isValidActivity(activity)) {
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.purchaseConfigs.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) handlerMap(ComponentType.PURCHASE)
                    .get(purchaseAction.getPlatform());

            if (purchaseAction.getPurchaseInfo().getPurchaseType() == 1) {
                purchaseWithActionChain(activity, platformConfig, purchaseHandler, purchaseAction);
            } else if (purchaseAction.getPurchaseInfo().getPurchaseType() == 2) {
                purchaseWithSubscriptionChain(activity, platformConfig, purchaseHandler, purchaseAction);
            }
        } else {
            String message = "params is empty or the " + purchaseAction.getPlatform().name()
                    + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, message);
        }
    }

    /**
     * 执行产品支付流程
     * 
     * @param purchaseAction
     */
    private void purchaseWithActionChain(Activity activity, PlatformInfo.PlatformConfig config,
            PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        LogHelper.d(TAG, "purchaseWithActionChain activity=" + activity + " config=" + config + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);
        // Step order for a one-time product: init, query existing purchases, query the product,
        // get an order id, buy, consume, then deliver.
        List<Action> actionList = new ArrayList<Action>();
        actionList.add(new InitAction("InitAction"));
        actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        actionList.add(new QueryAction("QueryAction"));
        actionList.add(new GetOrderIdAction("GetOrderIdAction"));
        actionList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        actionList.add(new ConsumeAction("ConsumeAction"));
        actionList.add(new BundleAction("DeliverAction"));

        ActionChain actionChain = new ActionChainBase(activity, actionList,
                0, purchaseHandler, purchaseAction);
        // Extra actions are added after the chain is built and before proceed starts it.
        actionChain.prependActions(purchaseAction.getPreActions());
        actionChain.appendActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }

    /**
     * 执行产品支付流程.异步版本
     * 
     * @param purchaseAction
     */
    private void purchaseWithActionChainAsync(Activity activity, PlatformInfo.PlatformConfig config,
                                        PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        LogHelper.d(TAG, "purchaseWithActionChainAsync activity=" + activity + " config=" + config + " purchaseHandler=" + purchaseHandler + " purchaseAction=" + purchaseAction);
        // The async flow asks for the order id before init, delivers with DeliverAsyncAction, and
        // has no consume step in this list.
        List<Action> actionList = new ArrayList<Action>();
        actionList.add(new GetOrderIdAsyncAction("GetOrderIdAsyncAction"));
        actionList.add(new InitAction("InitAction"));
        actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        actionList.add(new QueryAction("QueryAction"));
        actionList.add(new InAppPurchaseAction("InAppPurchaseAction"));
        actionList.add(new DeliverAsyncAction("DeliverAsyncAction"));

        ActionChain actionChain = new AsyncPurchaseActionChain(activity, actionList,
                0, purchaseHandler, purchaseAction);
        actionChain.prependActions(purchaseAction.getPreActions());
        actionChain.appendActions(purchaseAction.getAfterActions());
        // ConsumeAction comes last, after the caller's after-actions.
        actionChain.appendActions(new Action[]{new ConsumeAction("ConsumeAction")});
        actionChain.proceed(config);
    }

    /**
     * 订阅
     *
     * @param activity
     * @param config
     * @param purchaseHandler
     * @param purchaseAction
     */
    private void purchaseWithSubscriptionChain(Activity activity, PlatformInfo.PlatformConfig config,
            PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {
        // Subscriptions add their own init and query steps and acknowledge rather than consume;
        // both purchase and purchaseAsync build this same chain.
        List<Action> actionList = new ArrayList<Action>();
        actionList.add(new InitAction("InitAction"));
        actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        actionList.add(new SubscriptionInitAction("SubsInitAction"));
        actionList.add(new SubscriptionQueryAction("SubsQueryAction"));
        actionList.add(new GetOrderIdAction("GetOrderIdAction"));
        actionList.add(new SubscriptionPurchaseAction("SubsPurchaseAction"));
        actionList.add(new AcknowledgeAction("AcknowledgeAction"));
        actionList.add(new BundleAction("DeliverAction"));

        ActionChain actionChain = new ActionChainBase(activity, actionList,
                0, purchaseHandler, purchaseAction);
        actionChain.prependActions(purchaseAction.getPreActions());
        actionChain.appendActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }

    /**
     * 开始初始化
     * 
     * @param context
     * @param purchaseAction
     */
    public void initPurchase(Context context, PurchaseAction purchaseAction) {
        // Unlike the other entry points, this one tolerates a null action and stays silent when
        // the check fails.
        if (purchaseAction != null && getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) handlerMap(ComponentType.PURCHASE)
                    .get(purchaseAction.getPlatform());
            // Relies on the handler map holding an entry for every platform that passes the
            // checker.
            purchaseHandler.init3(context);
        }

    }

    /**
     * 开始查询所有未消耗订单，用于补单
     * 
     * @param activity
     * @param preStorePurchaseData
     * @param purchaseAction
     */
    public void purchaseStoreData(Activity activity, StorePurchaseData preStorePurchaseData,
            PurchaseAction purchaseAction) {
        // Repeats the purchase checks; the prior store purchase data is carried into the chain
        // unchanged.
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform()) && ActivityUtils.isValidActivity(activity)) {
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.purchaseConfigs.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) handlerMap(ComponentType.PURCHASE)
                    .get(purchaseAction.getPlatform());
            purchaseWithQueryPurchases2(activity, platformConfig, preStorePurchaseData,
                    purchaseHandler, purchaseAction);
        } else {
            String message = "params is empty or the " + purchaseAction.getPlatform().name()
                    + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, message);
        }
    }

    /**
     * 
     * purchaseWithQueryPurchases2:查询重新支付流程.<br/>
     * void<br/>
     * 
     * @param activity
     * @param config
     * @param preStorePurchaseData
     * @param purchaseHandler
     * @param purchaseAction
     */
    private void purchaseWithQueryPurchases2(Activity activity, PlatformInfo.PlatformConfig config,
            StorePurchaseData preStorePurchaseData, PurchaseHandler purchaseHandler,
            PurchaseAction purchaseAction) {

        // Retry flow: no product query or order-id step; QueryPurchases2Action is built around the
        // earlier purchase data, followed by consume and deliver.
        List<Action> actionList = new ArrayList<Action>();
        actionList.add(new InitAction("InitAction"));
        actionList.add(new QueryPurchases2Action("QueryPurchases2Action", preStorePurchaseData));
        actionList.add(new ConsumeAction("ConsumeAction"));
        actionList.add(new BundleAction("DeliverAction"));

        ActionChain actionChain = new StorePurchaseChain(activity, actionList,
                0, purchaseHandler, purchaseAction);
        actionChain.prependActions(purchaseAction.getPreActions());
        actionChain.appendActions(purchaseAction.getAfterActions());
        actionChain.proceed(config);
    }

    /**
     * 开始消耗
     * 
     * @param context
     * @param purchaseAction
     */
    public void consumeAll(Context context, PurchaseAction purchaseAction) {
        // Needs only a context, so no activity validity check is made here.
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.purchaseConfigs.get(purchaseAction.getPlatform());
            PurchaseHandler purchaseHandler = (PurchaseHandler) handlerMap(ComponentType.PURCHASE)
                    .get(purchaseAction.getPlatform());
            // The chain gets the application context, not whatever context was passed, such as an
            // Activity.
            consumeListChain(context.getApplicationContext(), platformConfig, purchaseHandler,
                    purchaseAction);
        } else {
            String message = "params is empty or the " + purchaseAction.getPlatform().name()
                    + " jar is not found!";
            purchaseAction.getPurchaseListener().onFailure(0, message);
        }
    }

    /**
     * 
     * consumeListChain:消耗所有未完成订单.<br/>
     * void<br/>
     * 
     * @param context
     * @param config
     * @param purchaseHandler
     * @param purchaseAction
     */
    private void consumeListChain(Context context, PlatformInfo.PlatformConfig config,
            PurchaseHandler purchaseHandler, PurchaseAction purchaseAction) {

        // Queries existing purchases, then runs the list consume step and the list acknowledge
        // step in that order.
        List<Action> actionList = new ArrayList<Action>();
        actionList.add(new InitAction("InitAction"));
        actionList.add(new QueryPurchasesAction("QueryPurchasesAction"));
        actionList.add(new ConsumeListAction("ConsumeListAction"));
        actionList.add(new AcknowledgeListAction("SubsAckListAction"));

        ActionChain actionChain = new ConsumeListChain(context, actionList,
                0, purchaseHandler, purchaseAction);

        // No pre or after actions are added to this chain.
        actionChain.proceed(config);
    }

    /**
     * 查询商品信息列表
     * 
     * @param context
     * @param type 商品类型
     * @param productIds 商品ID列表
     * @param purchaseAction
     */
    public void queryProductList(Context context, int type, List<String> productIds,
                PurchaseAction purchaseAction) {
        // Does not check an activity; the chain is given the context as passed.
        if (getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) handlerMap(ComponentType.PURCHASE)
                    .get(purchaseAction.getPlatform());
            PlatformInfo.PlatformConfig platformConfig = PlatformInfo.purchaseConfigs.get(purchaseAction.getPlatform());

            // Only init and the list query run, inside a RealActionChain.
            List<Action> actionList = new ArrayList<Action>();
            actionList.add(new InitAction("InitAction"));
            actionList.add(new QueryProductListAction("QueryProductListAction", type, productIds));

            ActionChain actionChain = new RealActionChain(context, actionList, 0,
                    purchaseHandler, purchaseAction);
            actionChain.proceed(platformConfig);
        } else {
            String message = "params is empty or the " + purchaseAction.getPlatform().name() + " jar is not found!";
            // For example, type 1 fails with 20010, and type 2 or any other value fails with
            // 20011.
            int errorCode = (type == 1)
                    ? 20010
                    : 20011;
            purchaseAction.getPurchaseListener().onFailure(errorCode, message);
        }
    }

    /**
     * 处理onActivityResult
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     * @param purchaseAction
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
            PurchaseAction purchaseAction) {
        // Forwards the result only when the action is non-null and its platform passes the check;
        // otherwise it is dropped.
        if (purchaseAction != null && getChecker(ComponentType.PURCHASE).checked(purchaseAction.getPlatform())) {
            PurchaseHandler purchaseHandler = (PurchaseHandler) handlerMap(ComponentType.PURCHASE)
                    .get(purchaseAction.getPlatform());

            purchaseHandler.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

}

/*
 * Receives a callback at the start and end of each stage of a store purchase (init, product query,
 * order id, in-app purchase, delivery, acknowledge, consume, purchase query, resupply), logs each
 * one and tracks most of them. It mirrors progress into ResupplyManager so unfinished orders stay
 * recorded. State passes between calls through purchaseInfo, orderInfo, currentPurchase and
 * aborted: getOrderIdEnd supplies the order and inAppPurchaseEnd the store purchase. Both feed the
 * tracking fields and the close-or-resupply decision in finishDelivery. Failures go through
 * reportFailure, which runs the code through PurchaseCallbackDispatcher before trackFailure sends
 * the result to monitoring.
 */
package com.lanrato.riversdk.core.purchase;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.callback.event.CallbackEvent.CallbackParams;
import com.lanrato.riversdk.core.model.SdkInformation;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.BasePurchaseBusiness;
import com.lanrato.riversdk.core.purchase.OrderFactory;
import com.lanrato.riversdk.core.purchase.PurchaseListener;
import com.lanrato.riversdk.core.purchase.PurchaseCallbackDispatcher;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.PurchaseResult;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.ResupplyManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 购买流程各阶段的监听：记录各阶段埋点，失败时上报监控，并把订单交给补单机制处理
 */
public class CustomPurchaseActionListener extends PurchaseListener {
    /**
     * Default log tag; subclasses replace it through setTag.
     */
    public static final String CUSTOM_TAG = "CPActionListener";

    protected Context context;
    protected PurchaseInfo purchaseInfo;
    protected PlatformInfo.Platform platform;
    /**
     * Used only by reportFailure, to run failure codes through the callback conversion before
     * tracking.
     */
    protected PurchaseCallbackDispatcher dispatcher;
    protected BasePurchaseBusiness business;
    /**
     * Order for this purchase, assigned by getOrderIdEnd. Its sdkOrderId and purchase status feed
     * tracking and finishDelivery.
     */
    protected OrderInfo orderInfo;
    /**
     * Store purchase reported by inAppPurchaseEnd. While it is null, finishDelivery does nothing
     * and tracking sends an empty order id.
     */
    protected StorePurchaseData currentPurchase;
    /**
     * Set when init, product query, order id or in-app purchase fails, on resupplyEnd, or when
     * finishDelivery closes the purchase. No method here resets it.
     */
    protected boolean aborted = false;
    protected String tag;

    public CustomPurchaseActionListener(Context context,
                                        PlatformInfo.Platform platform,
                                        PurchaseInfo purchaseInfo,
                                        BasePurchaseBusiness businessImpl) {
        this.context = context;
        this.platform = platform;
        this.purchaseInfo = purchaseInfo;
        this.business = businessImpl;
        this.dispatcher = new PurchaseCallbackDispatcher(context, null);
        setTag(CUSTOM_TAG);
    }

    protected void setTag(String tag) {
        this.tag = tag;
    }

    /**
     * On success the acknowledged purchase is marked consumed (status 1) and that record is
     * written to ResupplyManager. On failure the stage is reported and the status is left
     * unchanged.
     */
    @Override
    public void acknowledgeEnd(int code, String msg, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener",
                "acknowledgeEnd code=" + code + " msg=" + msg + " storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "acknowledgeEnd timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("acknowledge_end");
        if (code != 1) {
            // 监控上报
            reportFailure(code, msg, "acknowledge_end");
            return;
        }
        // ack成功后需要调用consume消耗道具
        storePurchaseData.setConsumeStatus(1);
        ResupplyManager.getInstance().updateConsumeStatus(storePurchaseData);
    }

    @Override
    public void acknowledgeStart(StorePurchaseData data) {
        LogHelper.d("CustomPurchaseActionListener", "acknowledgeStart storePurchaseData=" + data);
        LogHelper.d(tag, "acknowledgeStart timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("acknowledge_start");
    }

    /**
     * 根据发货结果更新订单状态
     *
     * @param code 发货结果
     */
    protected void updateOrderStatus(int code) {
        // Maps delivery codes to order status: 1 to 1, 20051 to 2, 20050 to 0, and anything else
        // to -1. A status of 1 or above counts as delivered in finishDelivery and in the async
        // consumeEnd. Without an order nothing is recorded.
        if (orderInfo != null) {
            switch (code) {
                case 1:
                    // 发货成功
                    orderInfo.setPurchaseStatus(1);
                    break;
                case 20050:
                    orderInfo.setPurchaseStatus(0);
                    break;
                case 20051:
                    orderInfo.setPurchaseStatus(2);
                    break;
                default:
                    orderInfo.setPurchaseStatus(-1);
                    break;
            }
        }
    }

    /**
     * On success the record gets consume status 1 and is written to ResupplyManager. A failure is
     * reported and returns before the status is touched.
     */
    @Override
    public void consumeEnd(int code, String msg, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener",
                "consumeEnd code=" + code + " msg=" + msg + " storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "consumeEnd timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("consume_end");
        if (code != 1) {
            // 消耗失败监控
            reportFailure(code, msg, "consume_end");
            return;
        }
        storePurchaseData.setConsumeStatus(1);
        ResupplyManager.getInstance().updateConsumeStatus(storePurchaseData);
    }

    @Override
    public void consumeStart(StorePurchaseData data) {
        LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseData=" + data);
        LogHelper.d(tag, "consumeStart timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("consume_start");
    }

    @Override
    public void deliverEnd(int code, String msg, StorePurchaseData purchaseData) {
        LogHelper.d("CustomPurchaseActionListener",
                "deliverEnd code=" + code + " msg=" + msg + " purchaseData=" + purchaseData);
        LogHelper.d(tag, "deliverEnd timestamp:" + CommonUtils.currentTimeStamp());
        // Only success (1) and 20050 are tracked as the deliver_end stage, and 20050 is also
        // reported as a failure. Other codes are neither tracked nor reported, yet still reach
        // finishDelivery, which records them as -1.
        if (code == 1 || code == 20050) {
            trackStage("deliver_end");
        }
        if (code == 20050) {
            reportFailure(code, msg, "deliver_end");
        }
        finishDelivery(code);
    }

    /**
     * Closes the purchase only when it is both consumed and delivered. For example, consume status
     * 1 with code 20051 gives status 2, so the cached order and purchase are removed. With code
     * 20050 the status is 0, and the order under that payload is updated to 0 for resupply.
     */
    protected void finishDelivery(int code) {
        if (currentPurchase == null) {
            return;
        }
        updateOrderStatus(code);
        // -100 marks a missing order. It fails the check below and is passed to ResupplyManager
        // unchanged.
        int purchaseStatus = orderInfo != null ? orderInfo.getPurchaseStatus() : -100;
        if (currentPurchase.getConsumeStatus() == 1 && purchaseStatus >= 1) {
            // 已消耗且已发货，结束本次购买
            aborted = true;
            ResupplyManager.getInstance().removeOrderAndPurData(currentPurchase.getDeveloperPayload(), currentPurchase.getOrderId());
        } else {
            // 否则交给补单机制继续处理
            ResupplyManager.getInstance().updateOrderStatus(currentPurchase.getDeveloperPayload(), purchaseStatus);
        }
    }

    /**
     * Fills a missing developer payload only for the purchase this flow made (equal to
     * currentPurchase). finishDelivery later removes or updates the record by that payload.
     */
    @Override
    public void deliverStart(StorePurchaseData originalPurchase) {
        LogHelper.d("CustomPurchaseActionListener", "deliverStart originalPurchase=" + originalPurchase);
        LogHelper.d(tag, "deliverStart timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("deliver_start");
        // developerPayload为空时，优先用订单信息中的补全
        if (currentPurchase != null && currentPurchase.equals(originalPurchase)
                && StringUtils.isEmpty(currentPurchase.getDeveloperPayload())) {
            if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getDeveloperPayload())) {
                currentPurchase.setDeveloperPayload(orderInfo.getDeveloperPayload());
            } else {
                // With no order payload here, ResupplyManager looks the SDK order up by product
                // and purchase time and fills the payload in from it.
                ResupplyManager.getInstance().setDeveloperPayload(currentPurchase);
            }
        }
    }

    @Override
    public void getOrderIdEnd(int code, String msg, OrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener",
                "getOrderIdEnd code=" + code + " msg=" + msg + " orderInfo=" + orderInfo);
        LogHelper.d(tag, "getOrderIdEnd timestamp:" + CommonUtils.currentTimeStamp());
        // Stored even when the call failed or returned null, replacing any earlier order. Only a
        // successful, non-null order is cached in ResupplyManager.
        this.orderInfo = orderInfo;
        if (code == 1) {
            trackStage("get_orderid_end");
            if (orderInfo != null) {
                ResupplyManager.getInstance().saveOrderInfo(orderInfo);
            }
        } else {
            aborted = true;
        }
    }

    @Override
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        LogHelper.d("CustomPurchaseActionListener",
                "getOrderIdStart purchaseInfo=" + purchaseInfo + " productDetails=" + productDetails);
        LogHelper.d(tag, "getOrderIdStart timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("get_orderid_start");
    }

    @Override
    public void inAppPurchaseEnd(int code, String msg, StorePurchaseData storePurchaseData) {
        LogHelper.d("CustomPurchaseActionListener",
                "inAppPurchaseEnd code=" + code + " msg=" + msg + " storePurchaseData=" + storePurchaseData);
        LogHelper.d(tag, "inAppPurchaseEnd timestamp:" + CommonUtils.currentTimeStamp());
        // Assigned before the code check, so a failed purchase still replaces the previous record,
        // possibly with null.
        currentPurchase = storePurchaseData;
        if (code == 1) {
            trackStage("inapp_purchase_end");
            if (storePurchaseData != null) {
                if (purchaseInfo != null) {
                    // The store record takes its purchase type from the request before it is
                    // cached.
                    storePurchaseData.setPurchaseType(purchaseInfo.getPurchaseType());
                }
                ResupplyManager.getInstance().saveStorePurchaseData(storePurchaseData);
            }
        } else {
            aborted = true;
        }
    }

    @Override
    public void inAppPurchaseStart(OrderInfo orderInfo) {
        LogHelper.d("CustomPurchaseActionListener", "inAppPurchaseStart orderInfo=" + orderInfo);
        LogHelper.d(tag, "inAppPurchaseStart timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("inapp_purchase_start");
    }

    @Override
    public void initEnd(int code, String msg, PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener",
                "initEnd code=" + code + " msg=" + msg + " purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "initEnd timestamp:" + CommonUtils.currentTimeStamp());
        // Replaced even on failure, so tracking after a failed init uses the purchaseInfo that
        // came with the failure.
        this.purchaseInfo = purchaseInfo;
        if (code == 1) {
            trackStage("init_end");
        } else {
            aborted = true;
        }
    }

    @Override
    public void initStart(PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "initStart purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "initStart timestamp:" + CommonUtils.currentTimeStamp());
        this.purchaseInfo = purchaseInfo;
        trackStage("init_start");
        // Each new purchase flow first queues the cached purchases that are still undelivered.
        ResupplyManager.getInstance().checkPendingOrdersAsync();
    }

    @Override
    public void queryProductEnd(int code, String msg, PurchaseProductDetails productDetails) {
        LogHelper.d("CustomPurchaseActionListener",
                "queryProductEnd code=" + code + " msg=" + msg + " productDetails=" + productDetails);
        LogHelper.d(tag, "queryProductEnd timestamp:" + CommonUtils.currentTimeStamp());
        // A failed product query is not reported here; it only sets aborted.
        if (code == 1) {
            trackStage("query_product_end");
        } else {
            aborted = true;
        }
    }

    @Override
    public void queryProductStart(String productId) {
        LogHelper.d("CustomPurchaseActionListener", "queryProductStart productId=" + productId);
        LogHelper.d(tag, "queryProductStart timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("query_product_start");
    }

    @Override
    public void queryPurchaseEnd(int code, String msg, List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d("CustomPurchaseActionListener",
                "queryPurchaseEnd code=" + code + " msg=" + msg + " storePurchaseDatas=" + storePurchaseDatas);
        LogHelper.d(tag, "queryPurchaseEnd timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("query_purchase_end");
        if (code != 1) {
            reportFailure(code, msg, "query_purchase_end");
        }
        // The list is filtered even when the query failed. Default-product records are removed
        // from the caller's own list. Iterating from the end means index removal skips nothing;
        // for example, [default, B, C] becomes [B, C].
        if (storePurchaseDatas != null && storePurchaseDatas.size() > 0) {
            List<StorePurchaseData> remainingPurchases = new ArrayList<>();
            // 剔除默认商品的购买记录
            String defaultProductId = OrderFactory.getDefaultProductId(context);
            for (int i = storePurchaseDatas.size() - 1; i >= 0; i--) {
                if (storePurchaseDatas.get(i).getProductId().equals(defaultProductId)) {
                    storePurchaseDatas.remove(i);
                }
            }
            remainingPurchases.addAll(storePurchaseDatas);
            // If only default-product records came back, nothing is queued.
            if (remainingPurchases.size() == 0) {
                return;
            }
            // 类型为2且已消耗的记录不再处理
            // Removes type 2 records that are already consumed. Anything left, consumed or not,
            // goes to onPurchasesQueried.
            for (int i = remainingPurchases.size() - 1; i >= 0; i--) {
                // Records of type 2 with consume status 1 are dropped. For example, of [B (type 2,
                // consumed), C (type 2, unconsumed)] only C is queued. The batch may be empty if
                // every record is dropped here.
                StorePurchaseData purchaseData = remainingPurchases.get(i);
                if (purchaseData.getPurchaseType() == 2
                        && purchaseData.getConsumeStatus() == 1) {
                    remainingPurchases.remove(i);
                }
            }
            // 未处理订单进行处理
            ResupplyManager.getInstance().addTaskBatch(remainingPurchases);
        }
    }

    @Override
    public void queryPurchaseStart(PurchaseInfo purchaseInfo) {
        LogHelper.d("CustomPurchaseActionListener", "queryPurchaseStart purchaseInfo=" + purchaseInfo);
        LogHelper.d(tag, "queryPurchaseStart timestamp:" + CommonUtils.currentTimeStamp());
        this.purchaseInfo = purchaseInfo;
        trackStage("query_purchase_start");
    }

    @Override
    public void resupplyEnd(int code, String msg, StorePurchaseData storePurchases) {
        LogHelper.d("CustomPurchaseActionListener",
                "resupplyEnd code=" + code + " msg=" + msg + " storePurchases=" + storePurchases);
        LogHelper.d(tag, "resupplyEnd timestamp:" + CommonUtils.currentTimeStamp());
        // Set on every resupply result. A failed resupply is neither tracked nor reported here.
        this.aborted = true;
        if (code == 1) {
            trackStage("resupply_end");
        }
    }

    @Override
    public void resupplyStart(StorePurchaseData originalPurchases) {
        LogHelper.d("CustomPurchaseActionListener", "resupplyStart originalPurchases=" + originalPurchases);
        LogHelper.d(tag, "resupplyStart timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("resupply_start");
    }

    /**
     * Batch acknowledge: only succList is persisted, through updateConsumeStatusBatch, and entries
     * in unAckMap are not recorded. A failed call reports once for the whole batch.
     */
    @Override
    public void acknowledgeEnd(int code, String msg, List<StorePurchaseData> succList,
                               Map<StorePurchaseData, PurchaseResult> unAckMap) {
        LogHelper.d(tag, "acknowledgeListEnd timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("acknowledge_end");
        if (code != 1) {
            // 监控上报
            reportFailure(code, msg, "acknowledge_end");
            return;
        }
        if (succList != null && succList.size() > 0) {
            ResupplyManager.getInstance().updateConsumeStatusBatch(succList);
        }
    }

    @Override
    public void acknowledgeStart(List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d(tag, "acknowledgeListStart timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("acknowledge_start");
    }

    @Override
    public void consumeStart(List<StorePurchaseData> storePurchaseDatas) {
        LogHelper.d("CustomPurchaseActionListener", "consumeStart storePurchaseDatas=" + storePurchaseDatas);
        LogHelper.d(tag, "consumeListStart timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("consume_start");
    }

    /**
     * Handled like the batch acknowledgeEnd: successful purchases are persisted in one batch call,
     * and a failure is reported once.
     */
    @Override
    public void consumeEnd(int code, String msg, List<StorePurchaseData> succList,
                           Map<StorePurchaseData, PurchaseResult> unConsumeMap) {
        LogHelper.d("CustomPurchaseActionListener",
                "consumeEnd code=" + code + " msg=" + msg + " succList=" + succList + " unConsumeMap=" + unConsumeMap);
        LogHelper.d(tag, "consumeListEnd timestamp:" + CommonUtils.currentTimeStamp());
        trackStage("consume_end");
        if (code != 1) {
            // 消耗失败监控
            reportFailure(code, msg, "consume_end");
            return;
        }
        if (succList != null && succList.size() > 0) {
            ResupplyManager.getInstance().updateConsumeStatusBatch(succList);
        }
    }

    /**
     * Reads orderInfo and currentPurchase at call time. Stages before getOrderIdEnd or
     * inAppPurchaseEnd therefore send empty strings for those ids.
     */
    protected void trackStage(String stage) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        params.put("type", "google");
        params.put("stage", stage);
        params.put("sdkOrderId", orderInfo != null ? orderInfo.getSdkOrderId() : "");
        params.put("coOrderId", currentPurchase != null ? currentPurchase.getOrderId() : "");
        RiverDataMonitor.getInstance().trackPurchaseStatus(stage, params);
    }

    /**
     * Caches the order only if it exists and carries a non-empty developer payload; otherwise it
     * does nothing.
     */
    protected void saveDeveloperPayload() {
        if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getDeveloperPayload())) {
            ResupplyManager.getInstance().saveOrderInfo(orderInfo);
        }
    }

    /**
     * 经回调转换错误信息后，上报失败进行监控
     *
     * @param code
     * @param errorMsg
     * @param stage
     */
    protected void reportFailure(int code, String errorMsg, String stage) {
        // Builds callback parameters with the original message under msg and the store platform
        // from the SDK data bundle, then hands them to the dispatcher. Afterwards the status code
        // and the errorCode and errorMsg entries are read back from the same object, so the
        // dispatcher's result is what gets tracked. An entry missing after dispatch is tracked as
        // null.
        Map<String, String> params = new HashMap<>(8);
        params.put("msg", errorMsg);
        CallbackParams callbackParams = new CallbackParams();
        callbackParams.setPlatform(SdkInformation.getInstance().getDataBundle().getStringData("RiverSDK.Store"));
        callbackParams.setPurchaseInfo(purchaseInfo);
        callbackParams.setStatusCode(code);
        callbackParams.setParams(params);
        dispatcher.dispatch(callbackParams);
        int errCode = callbackParams.getStatusCode();
        String errorCode = callbackParams.getParams().get("errorCode");
        String errorMessage = callbackParams.getParams().get("errorMsg");
        trackFailure(String.valueOf(errCode), errorCode, errorMessage, stage);
    }

    /**
     * Base failure event: status, error fields, stage, sdkOrderId and store order id. The ids are
     * empty strings while the order or purchase is not yet known.
     */
    protected void trackFailure(String statusCode, String errorCode, String msg, String stage) {
        Map<String, Object> params = new HashMap<>();
        params.put("statusCode", String.valueOf(statusCode));
        params.put("errorCode", errorCode);
        params.put("msg", msg);
        params.put("stage", stage);
        params.put("sdkOrderId", orderInfo != null ? orderInfo.getSdkOrderId() : "");
        params.put("coOrderId", currentPurchase != null ? currentPurchase.getOrderId() : "");
        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, params);
    }
}

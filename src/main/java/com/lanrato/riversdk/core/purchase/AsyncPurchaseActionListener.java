/*
 * Runs a purchase in which the order record is created and cached locally at getOrderIdStart,
 * before the server replies, and the server's sdkOrderId is merged into it afterwards. Delivery no
 * longer closes the purchase: finishDelivery only records the delivery status on the order and
 * upserts it into ResupplyManager. consumeEnd then reads that status and either removes the cached
 * order and purchase or passes the purchase on to resupply. Failed init or product-query stages
 * save the order again, and tracking adds the SDK transaction id.
 */
package com.lanrato.riversdk.core.purchase;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.CommonUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.monitor.RiverDataMonitor;
import com.lanrato.riversdk.core.monitor.utils.TrackEventUtil;
import com.lanrato.riversdk.core.purchase.BasePurchaseBusiness;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.ResupplyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 异步购买流程的监听：订单信息提前创建并保存，消耗结束后根据发货状态交给补单机制处理
 */
public class AsyncPurchaseActionListener extends CustomPurchaseActionListener {
    public static final String ASYNC_TAG = "APActionListener";

    public AsyncPurchaseActionListener(Context context,
                                       PlatformInfo.Platform platform,
                                       PurchaseInfo purchaseInfo,
                                       BasePurchaseBusiness businessImpl) {
        super(context, platform, purchaseInfo, businessImpl);
        // The base constructor has already set CUSTOM_TAG, so this call makes this instance's
        // tag-based log lines use ASYNC_TAG.
        setTag(ASYNC_TAG);
    }

    /**
     * Unlike the base version, this neither sets aborted nor removes anything. It maps the
     * delivery code onto orderInfo (20051 becomes status 2) and upserts the order, leaving the
     * close-or-resupply choice to consumeEnd.
     */
    @Override
    protected void finishDelivery(int code) {
        if (currentPurchase == null) {
            return;
        }
        updateOrderStatus(code);
        ResupplyManager.getInstance().updateOrderStatusOrInsert(orderInfo);
    }

    /**
     * Same fields as the base, plus sdkTransId, sent as a custom_sdk_func/store event rather than
     * a purchase-status event.
     */
    @Override
    protected void trackStage(String stage) {
        Map<String, Object> params = new HashMap<>();
        TrackEventUtil.addPurchaseParams(purchaseInfo, params);
        params.put("type", "google");
        params.put("stage", stage);
        params.put("sdkOrderId", orderInfo != null ? orderInfo.getSdkOrderId() : "");
        params.put("sdkTransId", purchaseInfo != null ? purchaseInfo.getTransId() : "");
        params.put("coOrderId", currentPurchase != null ? currentPurchase.getOrderId() : "");
        RiverDataMonitor.getInstance().trackEvent("custom_sdk_func", "store", params);
    }

    @Override
    public void consumeEnd(int code, String msg, StorePurchaseData data) {
        LogHelper.d("AsyncPurchaseActionListener",
                "consumeEnd code=" + code + " msg=" + msg + " purchaseData=" + data);
        LogHelper.d(tag, "consumeEnd timestamp:" + CommonUtils.currentTimeStamp());
        if (data != null) {
            currentPurchase.setConsumeStatus(data.getConsumeStatus());
        }
        trackStage("consume_end");
        if (code != 1) {
            // 消耗失败监控
            reportFailure(code, msg, "consume_end");
            return;
        }
        // The status is whatever finishDelivery last wrote. If delivery has not been recorded yet,
        // the order still has the status it was created with. With no order, -100 keeps the
        // purchase in resupply.
        int purchaseStatus = orderInfo != null ? orderInfo.getPurchaseStatus() : -100;
        // Codes 1 and 20051 give statuses 1 and 2 and end the purchase here. Code 20050 gives 0,
        // any other code gives -1, and a missing order gives -100; all of these hand the purchase
        // to resupply.
        if (purchaseStatus >= 1) {
            // 已发货，结束本次购买
            aborted = true;
            ResupplyManager.getInstance().removeOrderAndPurData(currentPurchase.getDeveloperPayload(), currentPurchase.getOrderId());
        } else {
            // 未发货，交给补单机制处理
            ResupplyManager.getInstance().updateConsumeStatus(currentPurchase);
        }
    }

    @Override
    public void getOrderIdEnd(int code, String msg, OrderInfo serverOrderInfo) {
        LogHelper.d("AsyncPurchaseActionListener",
                "getOrderIdEnd code=" + code + " msg=" + msg + " serverOrderInfo=" + serverOrderInfo);
        LogHelper.d(tag, "getOrderIdEnd timestamp:" + CommonUtils.currentTimeStamp());
        // Any stage that already set aborted, including consumeEnd closing the purchase, makes a
        // late server reply be ignored.
        if (aborted) {
            LogHelper.d(tag, "getOrderIdEnd purchase was abort!!");
            return;
        }
        // 合并服务器端返回的sdkOrderId
        if (orderInfo == null) {
            // With no local order the server's object is adopted as it is, possibly null.
            // Otherwise only its sdkOrderId is taken, keeping local fields such as product
            // details.
            orderInfo = serverOrderInfo;
        } else if (serverOrderInfo != null) {
            orderInfo.setSdkOrderId(serverOrderInfo.getSdkOrderId());
        }

        // The cached record is found by developer payload, so the id is pushed only when both
        // values are non-empty.
        if (orderInfo != null && StringUtils.isNotEmpty(orderInfo.getDeveloperPayload()) && StringUtils.isNotEmpty(orderInfo.getSdkOrderId())) {
            ResupplyManager.getInstance().updateSdkOrderIdAsync(orderInfo.getDeveloperPayload(), orderInfo.getSdkOrderId());
        }

        trackStage("get_orderid_end");
        // A failed order-id request is only reported here; unlike the base class it does not set
        // aborted.
        if (code != 1) {
            reportFailure(code, msg, "get_orderid_end");
        }
    }

    @Override
    public void getOrderIdStart(PurchaseInfo purchaseInfo, PurchaseProductDetails productDetails) {
        super.getOrderIdStart(purchaseInfo, productDetails);
        if (purchaseInfo != null) {
            // 创建订单信息，存下来
            orderInfo = business.createOrderInfo("", purchaseInfo, productDetails);
            ResupplyManager.getInstance().saveOrderInfo(orderInfo);
        }
    }

    @Override
    public void initEnd(int code, String msg, PurchaseInfo purchaseInfo) {
        super.initEnd(code, msg, purchaseInfo);
        // On failure the order is cached again, but only if it exists and has a developer payload.
        if (code != 1) {
            saveDeveloperPayload();
        }
    }

    @Override
    public void queryProductEnd(int code, String msg, PurchaseProductDetails productDetails) {
        super.queryProductEnd(code, msg, productDetails);
        // A result for a product id other than the requested one is ignored. Since the code was 1,
        // nothing is saved either.
        if (code == 1 && productDetails != null) {
            if (productDetails.getProductId().equals(purchaseInfo.getProductId())) {
                // 如果查询成功，及时更新订单信息中的内容
                if (orderInfo != null) {
                    orderInfo.setProductDetails(productDetails);
                }
                // 同时给到补单机制
                ResupplyManager.getInstance().updateProductDetailsAsync(purchaseInfo.getTransId(),
                        productDetails.getProductId(), productDetails.getPriceMicros(), productDetails.getCurrencyCode());
            }
        } else {
            saveDeveloperPayload();
        }
    }

    @Override
    protected void trackFailure(String statusCode, String errorCode, String msg, String stage) {
        Map<String, Object> params = new HashMap<>();
        params.put("statusCode", String.valueOf(statusCode));
        params.put("errorCode", errorCode);
        params.put("msg", msg);
        params.put("stage", stage);
        params.put("sdkOrderId", orderInfo != null ? orderInfo.getSdkOrderId() : "");
        params.put("sdkTransId", purchaseInfo != null ? purchaseInfo.getTransId() : "");
        params.put("coOrderId", currentPurchase != null ? currentPurchase.getOrderId() : "");

        RiverDataMonitor.getInstance().trackPurchaseFailed(purchaseInfo, platform, params);
    }
}

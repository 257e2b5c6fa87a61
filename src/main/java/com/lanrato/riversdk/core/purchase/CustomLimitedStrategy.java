package com.lanrato.riversdk.core.purchase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtil;
import com.lanrato.riversdk.common.utils.ThreadPoolUtil;
import com.lanrato.riversdk.core.purchase.ConsumeListAction;
import com.lanrato.riversdk.core.purchase.ActionChain;
import com.lanrato.riversdk.core.purchase.ChainConfig;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;
import com.lanrato.riversdk.core.ResupplyManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Decides whether a purchase is limited, first by the unconsumed store purchases,
 * then by the locally stored order history.
 */
public class CustomLimitedStrategy implements ChainConfig {
    private static final String TAG = "CustomLimitedStrategy";

    /**
     * hasLimitedInUnConsumePurchases unconsumed Goods
     * @param purchaseInfo purchaseInfo
     * @param unConsumePurchases unConsumePurchases
     * @return 1 if an unconsumed purchase belongs to the same cp product, otherwise 0
     */
    private int hasLimitedInUnConsumePurchases(PurchaseInfo purchaseInfo, List<StorePurchaseData> unConsumePurchases) {
        // Each store purchase is matched to a local order through its developer payload; a
        // purchase with an empty payload or with no order found within the timeout is skipped
        // rather than treated as limiting.
        for (StorePurchaseData storePurchaseData : unConsumePurchases) {
            // Get the order information, the developerPayload is used as the key to query orders
            OrderInfo orderInfo = queryOrderInfo(storePurchaseData.getDeveloperPayload());

            LogHelper.d(TAG,"----------hasLimitedInUnConsumePurs-------------");
            LogHelper.d(TAG,"storePurchaseData:" + StringUtil.stringify(storePurchaseData));
            LogHelper.d(TAG,"orderInfo:" + StringUtil.stringify(orderInfo));
            if (orderInfo == null) {
                continue;
            }

            // 判断是不是同一个商品
            String cpProductId_connected = purchaseInfo.getCpProductId();
            String cpProductId = orderInfo.getCpProductId();

            // Both ids must be non-empty, so a purchase request or an order without a cp product
            // id can never be limited by this check.
            if (StringUtil.isNotEmpty(cpProductId_connected) && StringUtil.isNotEmpty(cpProductId)) {
                if (cpProductId_connected.equals(cpProductId)) {
                    return 1;
                }
            }
        }

        return 0;
    }

    /**
     * check local order is limited
     *
     * @param purchaseInfo purchaseInfo
     * @param unConsumePurchases unConsumePurchases
     * @return int Restricted purchase status (0 means normal status, 1 means an unconsumed purchase of the same product,
     *         2 means the local order history contains the same product)
     * 检查本地订单限购情况
     */
    @Override
    public int decideMode(PurchaseInfo purchaseInfo, List<StorePurchaseData> unConsumePurchases) {
        // Result codes: 0 means not limited, 1 means the same cp product sits unconsumed in the
        // store, 2 means it appears in the local order history.
        int rltLimited = 0;
        // A null purchase, or one with limiting switched off, returns 0 at once and queries
        // neither the store list nor local storage.
        if (purchaseInfo == null || !purchaseInfo.isOpenLimited()) {
            return rltLimited;
        }

        // Query unconsumed goods
        // 查询未消耗商品
        if (unConsumePurchases != null && unConsumePurchases.size() > 0) {
            rltLimited = hasLimitedInUnConsumePurchases(purchaseInfo, unConsumePurchases);
        }

        // The history check runs only when the unconsumed check finds nothing, so 1 always takes
        // precedence over 2.
        if (rltLimited == 0) {
            // If not purchased, check the history of purchases
            // 如果没有购买不能满足条件,就查询历史购买记录
            rltLimited = hasLimitedInOrderHistory(purchaseInfo);
        }
        return rltLimited;
    }

    /**
     * Query the locally stored order information
     *
     * @param orderId
     *         orderId
     * @return Order information, or null if it is not found in time
     */
    private OrderInfo queryOrderInfo(final String orderId) {
        if (StringUtil.isEmpty(orderId)) {
            return null;
        }
        OrderInfo orderInfo = null;
        // The lookup runs on the shared pool and the caller blocks for at most 3000 ms; a timeout,
        // cancellation or any other failure is logged and reported as null, which callers treat as
        // not found.
        Future<OrderInfo> future = ThreadPoolUtil.getInstance()
                .submit(new Callable<OrderInfo>() {
                    @Override
                    public OrderInfo call() throws Exception {
                        return ResupplyManager.getInstance()
                                .getOrderInfoByTransId(orderId);// get from storage by orderId。 调用查询本地的数据
                    }
                }, null);
        try {
            // the time-out time is 3S
            orderInfo = future.get(3000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            LogHelper.exception(TAG,e);
        } catch (CancellationException e) {
            LogHelper.exception(TAG,e);
        } catch (Exception e) {
            LogHelper.exception(TAG,e);
        }
        return orderInfo;
    }

    /**
     * Query the limit information on the local history order
     *
     * @param purchaseInfo
     *         purchaseInfo
     * @return 2 if the same cp product is in the local order history, otherwise 0
     * 查询本地历史订单上的限购信息
     */
    private int hasLimitedInOrderHistory(PurchaseInfo purchaseInfo) {
        // Query historical information
        // 查询历史信息
        List<OrderInfo> allOrderInfo = queryAllOrderInfos();
        // A null list, from a timeout or failure, counts the same as an empty history, so storage
        // problems never limit a purchase.
        if (allOrderInfo == null || allOrderInfo.size() == 0) {
            return 0;
        }

        for (OrderInfo orderHistory : allOrderInfo) {
            if (StringUtil.isNotEmpty(orderHistory.getCpProductId())) {
                // A null cp product id on the request compares unequal here, so it never matches
                // an order.
                if (orderHistory.getCpProductId()
                        .equals(purchaseInfo.getCpProductId())) {
                    // meet the conditions that this kind of commodity has been purchased
                    // 满足这种商品已经被购买的条件
                    return 2;
                }
            }
        }
        return 0;
    }

    /**
     * Query all locally stored order information
     * 查询所有订单信息
     */
    private List<OrderInfo> queryAllOrderInfos() {
        // Blocks the caller for up to 3000 ms; any failure yields null rather than an exception.
        Future<List<OrderInfo>> future = ThreadPoolUtil.getInstance()
                .submit(new Callable<List<OrderInfo>>() {
                    @Override
                    public List<OrderInfo> call() throws Exception {
                        return ResupplyManager.getInstance()
                                .getPendingOrders();
                    }
                }, null);
        try {
            // the time-out time is 3S
            return future.get(3000L, TimeUnit.MILLISECONDS);
        } catch (TimeoutException e) {
            LogHelper.exception(TAG,e);
        } catch (CancellationException e) {
            LogHelper.exception(TAG,e);
        } catch (Exception e) {
            LogHelper.exception(TAG,e);

        }
        return null;
    }

    @Override
    public void execute(final int rltLimited, ActionChain actionChain, final List<StorePurchaseData> unConsumePurchase) {
        // The listener is told the query succeeded before the chain is rewritten, so the limited
        // outcome is reported only later, by the FinishAction result.
        LogHelper.d(TAG, "handleLimitedPurchase limitedPos="+rltLimited+" realChain="+actionChain+" unConsumePurchases="+unConsumePurchase);
        // Restricted purchase processing
        // 限购处理

        // 购买状态返回
        actionChain.listener.queryPurchaseEnd(1, "SUCCESS", unConsumePurchase);

        FinishAction finishAction = new FinishAction(FinishAction.NAME);
        // Both actions are inserted at the current index, so the later insertion runs first: for
        // code 1 the consume step runs before FinishAction, and for any other code FinishAction
        // runs alone.
        actionChain.addAction(actionChain.currentIndex, finishAction);

        if (rltLimited == 1) {
            ConsumeListAction consumeListAction = new ConsumeListAction("ConsumeListAction");
            actionChain.addAction(actionChain.currentIndex, consumeListAction);

        }

        // 调用下一个Action
        actionChain.proceed(unConsumePurchase);

    }

}

/*
 * Guards every call into ResupplyStorage for two kinds of record: SDK orders, keyed by trans id,
 * and store purchases, keyed by the store's order id. A null storage or an empty key stops a call
 * before it reaches storage, and any exception becomes a log entry. A caller therefore gets the
 * same null or no-op for a missing row as for a failed query. Field updates build a ContentValues
 * of column names and go through one of two private updaters that repeat those guards.
 */
package com.lanrato.riversdk.core;

import android.content.ContentValues;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

/**
 * The resupply records ResupplyManager reads and writes, through a ResupplyStorage that may not be
 * set up yet: a missing storage, an empty key or a database error gives null or does nothing, and
 * is logged.
 */
public class ResupplyDbHelper {
    public static final String TAG = "ResupplyDbHelper";

    private ResupplyDbHelper() {
    }

    /**
     * Null means either no row for this trans id or a storage error; the two cannot be told apart
     * here.
     */
    public static OrderInfo getOrderInfo(ResupplyStorage storage, String transId) {
        if (storage == null || StringUtils.isEmpty(transId)) {
            return null;
        }
        try {
            return storage.getOrderInfo(transId);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            return null;
        }
    }

    /**
     * The SDK order a store purchase without payload most likely belongs to: the newest
     * undelivered order of the product made no later than the purchase.
     */
    public static OrderInfo findOrderInfo(ResupplyStorage storage, String productId, String timestamp) {
        // Only the product id is checked here. A null or non-numeric timestamp is passed on, and
        // ResupplyStorage then reads it as no upper time bound.
        if (storage == null || StringUtils.isEmpty(productId)) {
            return null;
        }
        try {
            return storage.findOrderInfo(productId, timestamp);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            return null;
        }
    }

    public static void saveOrderInfo(ResupplyStorage storage, OrderInfo orderInfo) {
        // An order without a trans id is dropped without a log entry, since getOrderInfo, the
        // updates and the delete all find orders by trans id.
        if (storage == null || orderInfo == null || StringUtils.isEmpty(orderInfo.getTransId())) {
            return;
        }
        try {
            storage.saveOrderInfo(orderInfo);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }

    public static void deleteOrderInfo(ResupplyStorage storage, String transId) {
        if (storage == null || StringUtils.isEmpty(transId)) {
            return;
        }
        try {
            storage.deleteOrderInfo(transId);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }

    /**
     * The column keys used here must match the names ResupplyStorage.saveOrderInfo writes; a wrong
     * key makes the update throw, and the error is only logged.
     */
    public static void updateOrderStatus(ResupplyStorage storage, String transId, int status) {
        ContentValues values = new ContentValues();
        values.put("STATUS", status);
        updateOrder(storage, transId, values);
    }

    public static void updateSdkOrderId(ResupplyStorage storage, String transId, String sdkOrderId) {
        ContentValues values = new ContentValues();
        values.put("ORDER_ID", sdkOrderId);
        updateOrder(storage, transId, values);
    }

    /**
     * Null values are written as given and clear the stored column.
     */
    public static void updateProductDetails(ResupplyStorage storage, String transId, String productId,
                                            String localMoney, String localCurrency) {
        ContentValues values = new ContentValues();
        values.put("PRODUCT_ID", productId);
        values.put("LOCAL_MONEY", localMoney);
        values.put("LOCAL_CURRENCY", localCurrency);
        updateOrder(storage, transId, values);
    }

    private static void updateOrder(ResupplyStorage storage, String transId, ContentValues values) {
        // An update whose trans id matches no row changes nothing and raises no error.
        if (storage == null || StringUtils.isEmpty(transId)) {
            return;
        }
        try {
            storage.updateOrder(transId, values);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }

    public static StorePurchaseData getStorePurchaseData(ResupplyStorage storage, String gpOrderId) {
        if (storage == null || StringUtils.isEmpty(gpOrderId)) {
            return null;
        }
        try {
            return storage.getStorePurchaseData(gpOrderId);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
            return null;
        }
    }

    public static void saveStorePurchaseData(ResupplyStorage storage, StorePurchaseData data) {
        // The key checked is the store order id, the same value getStorePurchaseData and
        // deleteStorePurchaseData take as gpOrderId.
        if (storage == null || data == null || StringUtils.isEmpty(data.getOrderId())) {
            return;
        }
        try {
            storage.saveStorePurchaseData(data);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }

    public static void deleteStorePurchaseData(ResupplyStorage storage, String gpOrderId) {
        if (storage == null || StringUtils.isEmpty(gpOrderId)) {
            return;
        }
        try {
            storage.deleteStorePurchaseData(gpOrderId);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }

    public static void updateConsumeStatus(ResupplyStorage storage, String gpOrderId, int consumeStatus) {
        ContentValues values = new ContentValues();
        values.put("CONSUME_STATUS", consumeStatus);
        updatePurchase(storage, gpOrderId, values);
    }

    public static void updateDeveloperPayload(ResupplyStorage storage, String gpOrderId, String transId) {
        ContentValues values = new ContentValues();
        // An empty trans id becomes null to match saveStorePurchaseData. The payload column is
        // unique, and SQLite lets many rows hold null there but only one hold "".
        values.put("DEVELOPER_PAYLOAD", StringUtils.isEmpty(transId) ? null : transId);
        updatePurchase(storage, gpOrderId, values);
    }

    private static void updatePurchase(ResupplyStorage storage, String gpOrderId, ContentValues values) {
        // Same guards as updateOrder, applied to the purchase table's store order id.
        if (storage == null || StringUtils.isEmpty(gpOrderId)) {
            return;
        }
        try {
            storage.updatePurchase(gpOrderId, values);
        } catch (Exception e) {
            LogHelper.exception(TAG, e);
        }
    }
}

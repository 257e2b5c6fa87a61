/*
 * Stores and reads the resupply records in SQLite: one table of SDK orders matched by TRANS_ID and
 * one of store purchases matched by ORDER_ID. Save methods flatten an OrderInfo or
 * StorePurchaseData into ContentValues and insert with replace-on-conflict. Reads go through a
 * cursor and toOrderInfo or toPurchaseData, which turn null text into "" and unknown platform
 * names into GOOGLEPLAY. TIMESTAMP is sorted and compared after a cast to integer. Nothing here
 * catches database errors; the package-private record methods are the ones ResupplyDbHelper wraps
 * with its guards.
 */
package com.lanrato.riversdk.core;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanrato.riversdk.component.core.model.PlatformInfo;
import com.lanrato.riversdk.core.purchase.model.OrderInfo;
import com.lanrato.riversdk.core.purchase.model.PurchaseProductDetails;
import com.lanrato.riversdk.core.purchase.model.StorePurchaseData;

import java.util.ArrayList;
import java.util.List;

/**
 * The resupply database (ResupplyDatabaseHelper's tables): SDK orders keyed by trans id and store
 * purchases keyed by store order id, read and written as OrderInfo and StorePurchaseData.
 */
public class ResupplyStorage {
    public static final String TAG = "ResupplyStorage";

    /**
     * Built on the application context, so the helper does not keep the passed context alive.
     */
    private final ResupplyDatabaseHelper dbHelper;

    public ResupplyStorage(Context context) {
        dbHelper = new ResupplyDatabaseHelper(context.getApplicationContext());
    }

    private SQLiteDatabase db() {
        // Called for each operation. SQLiteOpenHelper opens the database on the first call,
        // creating or upgrading tables as needed, and returns the same open database afterwards.
        return dbHelper.getWritableDatabase();
    }

    /**
     * How many orders are in the given status (-1 failed, 0 pending, 1 delivered, 2 resupplied).
     */
    public long getCount(int status) {
        // Counted in SQL, so no rows are loaded.
        return DatabaseUtils.queryNumEntries(db(), ResupplyDatabaseHelper.ORDER_INFO_TABLE, "STATUS = ?",
                new String[]{String.valueOf(status)});
    }

    /**
     * Drops the given number of the oldest orders in the given status.
     */
    public void setCount(int status, int removeCount) {
        // Zero or a negative count removes nothing.
        if (removeCount <= 0) {
            return;
        }
        // The inner select picks the ids to remove, oldest first by numeric timestamp with ties
        // broken by id, and the outer delete removes them. Asking for more rows than exist removes
        // all in that status. For timestamps "900", "1000" and "10000" with removeCount 2, the
        // rows at 900 and 1000 go; compared as text, "10000" would sort before "900".
        db().execSQL("delete from " + ResupplyDatabaseHelper.ORDER_INFO_TABLE + " where id in (select id from "
                + ResupplyDatabaseHelper.ORDER_INFO_TABLE + " where STATUS = ? order by CAST(TIMESTAMP AS INTEGER) asc, id asc limit ?)",
                new Object[]{status, removeCount});
    }

    /**
     * The newest orders, at most limit of them.
     */
    public List<OrderInfo> getOrderInfos(int limit) {
        // Orders of every status, newest first; the limit goes to SQLite as text.
        return queryOrders(null, null, "CAST(TIMESTAMP AS INTEGER) desc, id desc", String.valueOf(limit));
    }

    public List<StorePurchaseData> getPurchaseData() {
        List<StorePurchaseData> list = new ArrayList<>();
        // Every purchase row, in ascending id order and with no limit.
        Cursor cursor = db().query(ResupplyDatabaseHelper.PURCHASE_DATA_TABLE, null, null, null, null, null, "id asc");
        try {
            while (cursor.moveToNext()) {
                list.add(toPurchaseData(cursor));
            }
        } finally {
            // Closing in finally frees the cursor even when a row mapping throws, for example on a
            // missing column.
            cursor.close();
        }
        return list;
    }

    OrderInfo getOrderInfo(String transId) {
        // Only the first matching row is read; a second row with the same trans id would not be
        // seen.
        List<OrderInfo> list = queryOrders("TRANS_ID = ?", new String[]{transId}, null, "1");
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The newest undelivered order of the product made no later than the given time.
     */
    OrderInfo findOrderInfo(String productId, String timestamp) {
        // An unparseable or null timestamp becomes Long.MAX_VALUE, which lifts the time bound.
        long time;
        try {
            time = Long.parseLong(timestamp);
        } catch (Exception e) {
            time = Long.MAX_VALUE;
        }
        // STATUS < 1 keeps failed (-1) and pending (0) orders. Take pending orders of product p at
        // "100" and "300" and a failed one at "200": a purchase time "250" picks the order at 200,
        // the newest not later than 250.
        List<OrderInfo> list = queryOrders("PRODUCT_ID = ? and STATUS < 1 and CAST(TIMESTAMP AS INTEGER) <= ?",
                new String[]{productId, String.valueOf(time)}, "CAST(TIMESTAMP AS INTEGER) desc, id desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    void saveOrderInfo(OrderInfo orderInfo) {
        ContentValues values = new ContentValues();
        values.put("UID", orderInfo.getUserId());
        values.put("LOGIN_ACCOUNT", orderInfo.getLoginAccount());
        values.put("ROLE_ID", orderInfo.getRoleId());
        values.put("ROLE_NAME", orderInfo.getRoleName());
        values.put("ROLE_LEVEL", orderInfo.getRoleLevel());
        values.put("SERVER_ID", orderInfo.getServerId());
        values.put("CP_ORDER_ID", orderInfo.getCpOrderId());
        values.put("REMARK", orderInfo.getRemark());
        PurchaseProductDetails details = orderInfo.getProductDetails();
        // Both money columns are null when the order has no product details; toOrderInfo then
        // leaves the details null too.
        values.put("LOCAL_CURRENCY", details == null ? null : details.getCurrencyCode());
        values.put("LOCAL_MONEY", details == null ? null : details.getPriceMicros());
        // Stored by enum name and read back through platform(), which falls back to GOOGLEPLAY.
        values.put("PLATFORM", orderInfo.getPlatform() == null ? null : orderInfo.getPlatform().name());
        values.put("PURCHASE_TYPE", orderInfo.getPurchaseType());
        values.put("PRODUCT_ID", orderInfo.getProductId());
        values.put("ORDER_ID", orderInfo.getOrderId());
        values.put("TRANS_ID", orderInfo.getTransId());
        values.put("CP_PRODUCT_ID", orderInfo.getCpProductId());
        values.put("CP_TAG_CURRENCY", orderInfo.getTagCurrency());
        values.put("CP_TAG_MONEY", orderInfo.getTagMoney());
        values.put("CP_PRODUCT_DESC", orderInfo.getProductDesc());
        values.put("EXT", orderInfo.getOrderSource());
        values.put("STATUS", orderInfo.getStatus());
        values.put("IS_REWARD", orderInfo.isReward());
        values.put("PURCHASE_MODE", orderInfo.getPurchaseMode());
        values.put("TIMESTAMP", orderInfo.getTimestamp());
        // CONFLICT_REPLACE deletes any row that clashes with this one on a unique constraint of
        // the table, then inserts the new row. A repeated save therefore replaces the whole
        // earlier row instead of merging columns.
        db().insertWithOnConflict(ResupplyDatabaseHelper.ORDER_INFO_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void deleteOrderInfo(String transId) {
        // Removes every row with this trans id, not just the first.
        db().delete(ResupplyDatabaseHelper.ORDER_INFO_TABLE, "TRANS_ID = ?", new String[]{transId});
    }

    void updateOrder(String transId, ContentValues values) {
        // Only the columns in values change; a trans id with no row updates nothing.
        db().update(ResupplyDatabaseHelper.ORDER_INFO_TABLE, values, "TRANS_ID = ?", new String[]{transId});
    }

    StorePurchaseData getStorePurchaseData(String gpOrderId) {
        Cursor cursor = db().query(ResupplyDatabaseHelper.PURCHASE_DATA_TABLE, null, "ORDER_ID = ?",
                new String[]{gpOrderId}, null, null, null, "1");
        try {
            // moveToFirst is false when nothing matched, giving null.
            return cursor.moveToFirst() ? toPurchaseData(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    void saveStorePurchaseData(StorePurchaseData data) {
        ContentValues values = new ContentValues();
        values.put("PLATFORM", data.getPlatform() == null ? null : data.getPlatform().name());
        values.put("ORDER_ID", data.getOrderId());
        values.put("PACKAGE_NAME", data.getPackageName());
        values.put("PRODUCT_ID", data.getProductId());
        // Purchase time is stored as a number; a null or non-numeric value is saved as 0 and read
        // back as "0".
        values.put("PURCHASE_TIME", toLong(data.getPurchaseTime()));
        // The payload column is unique, so an unknown payload is stored as null, not "".
        values.put("DEVELOPER_PAYLOAD", TextUtils.isEmpty(data.getDeveloperPayload()) ? null : data.getDeveloperPayload());
        values.put("PURCHASE_STATE", data.getPurchaseState());
        values.put("SIGNATURE", data.getSignature());
        values.put("ORIGIN_PURCHASE_DATA", data.getOriginPurchaseData());
        values.put("PURCHASE_TYPE", data.getPurchaseType());
        values.put("PURCHASE_TOKEN", data.getPurchaseToken());
        values.put("CONSUME_STATUS", data.getConsumeStatus());
        values.put("TIMESTAMP", data.getTimestamp());
        // Because DEVELOPER_PAYLOAD is unique, replace-on-conflict also removes any other purchase
        // row holding the same non-null payload before inserting this one.
        db().insertWithOnConflict(ResupplyDatabaseHelper.PURCHASE_DATA_TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void deleteStorePurchaseData(String gpOrderId) {
        db().delete(ResupplyDatabaseHelper.PURCHASE_DATA_TABLE, "ORDER_ID = ?", new String[]{gpOrderId});
    }

    void updatePurchase(String gpOrderId, ContentValues values) {
        db().update(ResupplyDatabaseHelper.PURCHASE_DATA_TABLE, values, "ORDER_ID = ?", new String[]{gpOrderId});
    }

    private List<OrderInfo> queryOrders(String selection, String[] args, String orderBy, String limit) {
        List<OrderInfo> list = new ArrayList<>();
        Cursor cursor = db().query(ResupplyDatabaseHelper.ORDER_INFO_TABLE, null, selection, args, null, null, orderBy, limit);
        try {
            while (cursor.moveToNext()) {
                list.add(toOrderInfo(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private static OrderInfo toOrderInfo(Cursor c) {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.setUserId(text(c, "UID"));
        orderInfo.setLoginAccount(text(c, "LOGIN_ACCOUNT"));
        orderInfo.setRoleId(text(c, "ROLE_ID"));
        orderInfo.setRoleName(text(c, "ROLE_NAME"));
        orderInfo.setRoleLevel(text(c, "ROLE_LEVEL"));
        orderInfo.setServerId(text(c, "SERVER_ID"));
        orderInfo.setCpOrderId(text(c, "CP_ORDER_ID"));
        orderInfo.setRemark(text(c, "REMARK"));
        // The platform is resolved once and reused for the rebuilt product details below.
        PlatformInfo.Platform platform = platform(text(c, "PLATFORM"));
        orderInfo.setPlatform(platform);
        orderInfo.setPurchaseType(c.getInt(c.getColumnIndexOrThrow("PURCHASE_TYPE")));
        orderInfo.setProductId(text(c, "PRODUCT_ID"));
        orderInfo.setOrderId(text(c, "ORDER_ID"));
        orderInfo.setTransId(text(c, "TRANS_ID"));
        orderInfo.setCpProductId(text(c, "CP_PRODUCT_ID"));
        orderInfo.setTagCurrency(text(c, "CP_TAG_CURRENCY"));
        orderInfo.setTagMoney(text(c, "CP_TAG_MONEY"));
        orderInfo.setProductDesc(text(c, "CP_PRODUCT_DESC"));
        orderInfo.setOrderSource(text(c, "EXT"));
        orderInfo.setStatus(c.getInt(c.getColumnIndexOrThrow("STATUS")));
        orderInfo.setReward(text(c, "IS_REWARD"));
        orderInfo.setPurchaseMode(text(c, "PURCHASE_MODE"));
        orderInfo.setTimestamp(text(c, "TIMESTAMP"));
        String currency = text(c, "LOCAL_CURRENCY");
        String money = text(c, "LOCAL_MONEY");
        // Details are rebuilt only when either money column holds text. They take the order's
        // product id, and LOCAL_MONEY goes back into price micros.
        if (!TextUtils.isEmpty(currency) || !TextUtils.isEmpty(money)) {
            PurchaseProductDetails details = new PurchaseProductDetails(platform);
            details.setProductId(orderInfo.getProductId());
            details.setCurrencyCode(currency);
            details.setPriceMicros(money);
            orderInfo.setProductDetails(details);
        }
        return orderInfo;
    }

    private static StorePurchaseData toPurchaseData(Cursor c) {
        StorePurchaseData data = new StorePurchaseData(platform(text(c, "PLATFORM")));
        data.setOrderId(text(c, "ORDER_ID"));
        data.setPackageName(text(c, "PACKAGE_NAME"));
        data.setProductId(text(c, "PRODUCT_ID"));
        // Read as a number and turned back into text, so a stored 0 yields "0".
        data.setPurchaseTime(String.valueOf(c.getLong(c.getColumnIndexOrThrow("PURCHASE_TIME"))));
        data.setDeveloperPayload(text(c, "DEVELOPER_PAYLOAD"));
        data.setPurchaseState(c.getInt(c.getColumnIndexOrThrow("PURCHASE_STATE")));
        data.setSignature(text(c, "SIGNATURE"));
        data.setOriginPurchaseData(text(c, "ORIGIN_PURCHASE_DATA"));
        data.setPurchaseType(c.getInt(c.getColumnIndexOrThrow("PURCHASE_TYPE")));
        data.setPurchaseToken(text(c, "PURCHASE_TOKEN"));
        data.setConsumeStatus(c.getInt(c.getColumnIndexOrThrow("CONSUME_STATUS")));
        data.setTimestamp(text(c, "TIMESTAMP"));
        return data;
    }

    private static String text(Cursor c, String column) {
        // getColumnIndexOrThrow throws IllegalArgumentException for a column the table lacks. A
        // null cell comes back as "", so mapped records never hold null strings from text columns.
        String value = c.getString(c.getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }

    private static PlatformInfo.Platform platform(String name) {
        // A null name (valueOf throws NullPointerException) or any name not in the enum, including
        // the "" that text() gives for a null cell, falls back to GOOGLEPLAY.
        try {
            return PlatformInfo.Platform.valueOf(name);
        } catch (Exception e) {
            return PlatformInfo.Platform.GOOGLEPLAY;
        }
    }

    private static long toLong(String value) {
        // Null or non-numeric text, such as "abc", gives 0.
        try {
            return Long.parseLong(value);
        } catch (Exception e) {
            return 0L;
        }
    }
}

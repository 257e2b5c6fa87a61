/*
 * Opens the local SQLite database that keeps resupply data in two tables, one for order info and
 * one for store purchase data. onCreate builds both tables. Any upgrade drops and rebuilds them,
 * so stored rows do not survive a raise of DATABASE_VERSION.
 */
package com.lanrato.riversdk.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ResupplyDatabaseHelper extends SQLiteOpenHelper {

    public static String DATABASE_NAME = "RiverSDK_resupply.db";

    public static String ORDER_INFO_TABLE = "resupply_order_info";
    public static String PURCHASE_DATA_TABLE = "resupply_store_purchase_data";

    /**
     * Raising this value triggers onUpgrade on the next open, which discards all stored rows.
     */
    private static final int DATABASE_VERSION = 8;

    public ResupplyDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建orderInfo表
        String orderInfoTableExecSql = "create table " + ORDER_INFO_TABLE + "(id integer PRIMARY KEY AUTOINCREMENT, " +
                "UID varchar(50), LOGIN_ACCOUNT varchar(50), ROLE_ID varchar(50), ROLE_NAME varchar(50), ROLE_LEVEL varchar(32), SERVER_ID " +
                "varchar(15), CP_ORDER_ID varchar(100), REMARK text, LOCAL_CURRENCY varchar(24), LOCAL_MONEY varchar(24), PLATFORM varchar(24), " +
                "PURCHASE_TYPE integer, PRODUCT_ID varchar(64), ORDER_ID varchar(100), TRANS_ID varchar(64) unique, " +
                "CP_PRODUCT_ID varchar(64), CP_TAG_CURRENCY varchar(50), CP_TAG_MONEY varchar(50), CP_PRODUCT_DESC text, " +
                "EXT varchar(100), STATUS integer, IS_REWARD varchar(2), PURCHASE_MODE varchar(2), TIMESTAMP varchar(50))";
        // TRANS_ID is unique, so inserting a second order row with the same transaction ID fails
        // under SQLite's unique constraint; NULL values do not collide.
        db.execSQL(orderInfoTableExecSql);

        // 创建purchaseData表
        String purchaseDataTableExecSql = "create table " + PURCHASE_DATA_TABLE + "(id integer PRIMARY KEY AUTOINCREMENT, " +
                "PLATFORM varchar(10), ORDER_ID varchar(100) unique, PACKAGE_NAME varchar(50), " +
                "PRODUCT_ID varchar(64), PURCHASE_TIME integer, DEVELOPER_PAYLOAD varchar(100) unique, " +
                "PURCHASE_ID varchar(50), PURCHASE_STATE integer, SIGNATURE text, " +
                "ORIGIN_PURCHASE_DATA text, PURCHASE_TYPE integer, PURCHASE_TOKEN text, CONSUME_STATUS integer, EXT varchar(100), " +
                "TIMESTAMP varchar(50))";
        // ORDER_ID and DEVELOPER_PAYLOAD are each unique, allowing one row per store order ID and
        // one per payload.
        db.execSQL(purchaseDataTableExecSql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The drops must run before onCreate, because create table fails on a table that already
        // exists.
        db.execSQL("drop table if exists " + ORDER_INFO_TABLE);
        db.execSQL("drop table if exists " + PURCHASE_DATA_TABLE);

        onCreate(db);
    }
}

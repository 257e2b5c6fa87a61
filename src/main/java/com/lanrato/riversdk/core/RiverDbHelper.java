/*
 * SQLite helper whose database holds a single WebOperations table. onCreate builds the table when
 * the database is first created, and onUpgrade only logs the versions.
 */
package com.lanrato.riversdk.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * 负责创建所需要的数据库名称
 * 代码说明: 主要用户继承操作,创建数据库名称,表名称
 */
public class RiverDbHelper extends SQLiteOpenHelper {
    public static final String TAG = "RiverDBHelper";

    /**
     * An autoincrement id plus text columns for type, operation and extra parameters. createTime
     * is declared dateTime, which SQLite handles by type affinity rather than as a strict type.
     */
    public static final String CREATE_WEB_OPERATIONS_TABLE =
        "create table WebOperations (id integer primary key autoincrement, "
            + "type text, operation text, extentParam text, createTime dateTime);";

    public RiverDbHelper(Context context,
                         String name,
                         SQLiteDatabase.CursorFactory factory,
                         int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(CREATE_WEB_OPERATIONS_TABLE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No schema change happens here, so raising the version keeps the existing table as it is.
        LogHelper.i(TAG, "onUpgrade oldVersion=" + oldVersion + " ,newVersion=" + newVersion);
    }
}

package com.lanrato.riversdk.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanrato.riversdk.common.log.LogHelper;

/**
 * Opens the database used by WebOperationsDao and creates its WebOperations table
 * (type, operation, extentParam, createTime). createTime is declared dateTime, which gives it
 * numeric affinity, so the DAO's "createTime < ?" compares millisecond times as numbers.
 */
public class WebOperationsDbHelper extends SQLiteOpenHelper {
    public static final String TAG = "WebOperationsDbHelper";

    /**
     * "if not exists" keeps onCreate from failing if the table already exists in the file.
     */
    private static final String CREATE_TABLE =
            "create table if not exists WebOperations (id integer primary key autoincrement, "
                    + "type text, operation text, extentParam text, createTime dateTime)";

    /**
     * The caller gives the name and version; raising the version runs onUpgrade.
     */
    public WebOperationsDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version bump only logs; the table and its rows stay as they are.
        LogHelper.i(TAG, "onUpgrade oldVersion=" + oldVersion + " newVersion=" + newVersion);
    }
}

/*
 * Opens the upload log database through SQLiteOpenHelper and defines its single table, with an
 * autoincrement id and the columns LogDao reads and writes.
 */
package com.lanrato.riversdk.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UploadLogDbHelper extends SQLiteOpenHelper {

    public static String DB_NAME = "RiverSDK_upload_log.db";

    public static String TABLE_NAME  = "upload_log";

    /**
     * Raising this number runs onUpgrade on devices that hold an older database.
     */
    private static int DB_VERSION = 2;

    public UploadLogDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table " + TABLE_NAME + "("
                + "id integer PRIMARY KEY AUTOINCREMENT" + ", "
                + "uploadId varchar(50), "
                + "token varchar(100), "
                + "finishedParts integer, "
                + "totalParts integer, "
                + "fileName varchar(100), "
                + "filePath varchar(200), "
                + "fileSize integer, "
                + "mode integer"
                + ")";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade drops the table and recreates it empty, so every saved upload record is lost
        // on a version change.
        db.execSQL("drop table if exists " + TABLE_NAME);
        onCreate(db);
    }
}

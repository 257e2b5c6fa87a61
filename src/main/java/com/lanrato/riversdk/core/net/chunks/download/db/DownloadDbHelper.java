package com.lanrato.riversdk.core.net.chunks.download.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens RiverSDK_download.db: FILE_TABLE has one row per download url (its file and progress),
 * CHUNK_TABLE one row per byte range of a url, keyed by (url, chunk_id).
 */
public class DownloadDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "RiverSDK_download.db";
    /**
     * Raising this runs onUpgrade, which drops both tables and all saved progress.
     */
    public static final int DATABASE_VERSION = 1;

    public static final String FILE_TABLE = "file_table";
    public static final String CHUNK_TABLE = "chunk_table";

    public DownloadDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // url is not unique in the schema. Keeping one row per url is up to the code that writes
        // rows.
        db.execSQL("CREATE TABLE " + FILE_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "name TEXT, "
                + "filePath TEXT, "
                + "url TEXT, "
                + "completedSize INTEGER, "
                + "fileSize INTEGER, "
                + "status INTEGER)");
        // Only _id is a key in the schema. Keeping (url, chunk_id) unique is left to the code that
        // writes rows.
        db.execSQL("CREATE TABLE " + CHUNK_TABLE + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "chunk_id INTEGER, "
                + "url TEXT, "
                + "start_position INTEGER, "
                + "end_position INTEGER, "
                + "completed_size INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Unfinished downloads are dropped; they start over.
        db.execSQL("DROP TABLE IF EXISTS " + FILE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + CHUNK_TABLE);
        onCreate(db);
    }
}

/*
 * Keeps a local SQLite record of uploads, one row per file, so an interrupted upload can be found
 * again by file path or picked from the whole list and resumed. init must be called with a Context
 * before the first getInstance, which builds the single instance and the database helper from that
 * stored context. Reads build UploadInfo objects from a fixed eight-column select. insert,
 * updateFinishedParts and updateToken share one lock and run each write in its own transaction,
 * printing SQL errors instead of throwing them to the caller.
 */
package com.lanrato.riversdk.core;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class LogDao {

    public static final String TAG = "LogDao";

    /**
     * Created once, together with the instance, and shared by every call; close() closes it.
     */
    private static UploadLogDbHelper dbHelper;

    private static Context appContext;

    private volatile static LogDao instance;

    private LogDao() {}

    /**
     * Keeps the application context rather than the one passed in, so an Activity handed to init
     * is not held for the life of the process.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    /**
     * Double-checked locking: the volatile field lets later calls skip the lock once the instance
     * exists, and the helper is built inside the same block so it is created only once.
     */
    public static LogDao getInstance() {
        if (instance == null) {
            synchronized (LogDao.class) {
                if(instance == null) {
                    instance = new LogDao();
                    dbHelper = new UploadLogDbHelper(appContext);
                }
            }
        }
        return instance;
    }

    public UploadInfo getUploadInfo(String filePath) {
        // The column order here must match the UploadInfo constructor arguments, which are read
        // below by index 0 to 7.
        String sql = "select uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize, mode from " + UploadLogDbHelper.TABLE_NAME + " where filePath = ?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{filePath});
        UploadInfo result = null;
        // Only the first matching row is used, so if the same path was inserted twice the later
        // rows are ignored; null is returned when no row matches.
        if (cursor.moveToNext()) {
            result = new UploadInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6), cursor.getInt(7));
        }
        cursor.close();
        return result;
    }

    /**
     * A zero-length array used only as the monitor for the write methods.
     */
    private static final byte[] LOCK = new byte[0];

    public void insert(UploadInfo info) {
        synchronized (LOCK) {
            String sql = "insert into " + UploadLogDbHelper.TABLE_NAME +
                    "(uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize, mode) " +
                    "values (?, ?, ?, ?, ?, ?, ?, ?)";
            Object[] bindArgs = new Object[]{
                    info.getUploadId(),
                    info.getToken(),
                    info.getFinishedParts(),
                    info.getTotalParts(),
                    info.getFileName(),
                    info.getFilePath(),
                    info.getFileSize(),
                    info.getMode()
            };

            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // If execSQL throws, setTransactionSuccessful is skipped, so endTransaction rolls the
            // insert back and the exception is only printed.
            db.beginTransaction();
            try {
                db.execSQL(sql, bindArgs);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * count(*) always yields exactly one row, so moveToFirst lands on it; the result is true when
     * no row has this path.
     */
    public boolean isNotRecorded(String filePath) {
        String sql = "select count(*) from " + UploadLogDbHelper.TABLE_NAME + " where filePath=?";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, new String[]{filePath});
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count == 0;
    }

    public List<UploadInfo> getAllUploadInfo() {
        List<UploadInfo> result = new ArrayList<UploadInfo>();
        String sql = "select uploadId, token, finishedParts, totalParts, fileName, filePath, fileSize, mode from " + UploadLogDbHelper.TABLE_NAME;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        // Returns an empty list, not null, when the table has no rows.
        while (cursor.moveToNext()) {
            UploadInfo info = new UploadInfo(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getString(4), cursor.getString(5), cursor.getLong(6), cursor.getInt(7));
            result.add(info);
        }
        cursor.close();
        return result;
    }

    public void updateFinishedParts(String uploadId, int parts) {
        synchronized (LOCK) {
            // Matches by uploadId, so every row with that id gets the same count; an unknown id
            // updates nothing and raises no error.
            String sql = "update " + UploadLogDbHelper.TABLE_NAME + " set finishedParts  = ? where uploadId =?";
            Object[] bindArgs = {parts, uploadId};
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            db.beginTransaction();
            try {
                db.execSQL(sql, bindArgs);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    public void updateToken(String uploadId, String token) {

        synchronized (LOCK) {
            String sql = "update " + UploadLogDbHelper.TABLE_NAME + " set token  = ? where uploadId =?";
            Object[] bindArgs = {token, uploadId};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, bindArgs);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Any exception, not only SQLException, is caught and printed here, and nothing is deleted
     * when no row has the id.
     */
    public void deleteByUploadId(String uploadId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(UploadLogDbHelper.TABLE_NAME, " uploadId = ?", new String[]{uploadId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    public void close() {
        dbHelper.close();
    }
}

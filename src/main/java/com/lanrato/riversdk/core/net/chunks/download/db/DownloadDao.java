/*
 * Stores download progress in SQLite through DownloadDbHelper, in two tables keyed by URL. The
 * file table holds one task's name, path, completed size, total size and status, and the chunk
 * table holds each chunk's byte range and completed size. init must be called before getInstance,
 * because the helper is built from the saved application context. Each write runs in its own
 * transaction under chunkLock or fileLock, depending on the table, and reads take no lock. SQL
 * failures are printed and rolled back, not thrown to the caller.
 */
package com.lanrato.riversdk.core.net.chunks.download.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.core.net.chunks.multichunk.chunk.ChunkInfo;
import com.lanrato.riversdk.core.net.chunks.multichunk.chunk.FileStatus;

import java.util.ArrayList;
import java.util.List;

public class DownloadDao {

    /**
     * Zero-length arrays serve only as monitor objects. Chunk-table writes serialize on chunkLock
     * and file-table writes on fileLock, so a chunk update never waits for a file update. The
     * delete methods take neither lock.
     */
    private final static byte[] chunkLock = new byte[0];

    private final static byte[] fileLock = new byte[0];

    /**
     * The application context is kept rather than the one passed in, so this static field does not
     * hold a shorter-lived context alive.
     */
    private static Context appContext;

    private DownloadDao() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();

    }

    private static volatile DownloadDao instance;

    private static DownloadDbHelper dbHelper;

    /**
     * Double-checked locking; volatile on instance makes the constructed object visible to other
     * threads. dbHelper is assigned inside the same lock, before instance, so a thread that sees
     * the instance also sees the helper.
     */
    public static DownloadDao getInstance() {
        if (instance == null) {
            synchronized (DownloadDao.class) {
                if (instance == null) {
                    // The helper is created once, from whatever appContext holds at the first
                    // call, and is never rebuilt. That is why init has to run before the first
                    // getInstance.
                    dbHelper = new DownloadDbHelper(appContext);
                    instance = new DownloadDao();
                }
            }
        }
        return instance;
    }

    /**
     * 根据 downloadUrl ---> 更新 FileStatus 的状态
     *
     * @param downloadUrl ---> 用于确定 table file 某行的数据
     * @param status      ---> 新的状态
     */
    public void updateFileStatus(String downloadUrl, int status) {
        // Every row whose url matches gets the new status. An unknown URL updates zero rows and
        // raises no error.
        synchronized (fileLock) {
            String sql = "update " + DownloadDbHelper.FILE_TABLE + " set status = ? where url = ?";
            Object[] bindArgs = {status, downloadUrl};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, bindArgs);
                db.setTransactionSuccessful();
            } catch (SQLException ignore) {
                ignore.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * query all chunkInfos by download url
     * <p>
     * db  ---> data list
     */
    public List<ChunkInfo> queryChunks(String taskUrl) {
        List<ChunkInfo> mChunkInfoList = new ArrayList<>();
        String query = "select chunk_id, url, start_position, end_position, completed_size from " + DownloadDbHelper.CHUNK_TABLE + " where url=?";
        // With no ORDER BY, rows come back in whatever order SQLite chooses. An unknown URL yields
        // an empty list, not null.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query, new String[]{taskUrl});
        while (cursor.moveToNext()) {
            mChunkInfoList.add(new ChunkInfo(
                    cursor.getInt(0),       //chunkId
                    cursor.getString(1),    //url
                    cursor.getLong(2),      //startPosition
                    cursor.getLong(3),      //endPosition
                    cursor.getLong(4)));    //completeSize
        }
        cursor.close();
        return mChunkInfoList;
    }

    /**
     * 根据指定的 downloadUrl ---> 分片下载的数据，是否存在
     */
    public boolean hasNoChunks(String downloadUrl) {
        String query = "select count(*) from " + DownloadDbHelper.CHUNK_TABLE + " where url=?";
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query, new String[]{downloadUrl});
        // count(*) always yields exactly one row, even when nothing matches, so moveToFirst lands
        // on a row and getInt(0) reads the count.
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count == 0;
    }


    /**
     * @param datas_chunk ---> 所有的分片信息（@link{ChunkInfo}）
     *
     * 写数据
     */
    public void insertChunks(List<ChunkInfo> datas_chunk) {
        synchronized (chunkLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // All inserts share one transaction. If any row fails, none of them persist, and an
            // empty list commits nothing.
            db.beginTransaction();
            try {
                //写数据库
                for (ChunkInfo chunk : datas_chunk) {
                    db.execSQL("insert into " + DownloadDbHelper.CHUNK_TABLE + "(chunk_id, start_position, end_position, completed_size, url) values (?, ?, ?, ?, ?)",
                            new Object[]{chunk.getChunkId(), chunk.getStartPosition(), chunk.getEndPosition(), chunk.getCompletedSize(), chunk.getUrl()});
                }
                db.setTransactionSuccessful();
            } catch (SQLException ignore) {
                ignore.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * 根据 downloadUrl ---> 读 数据库对应的 FileStatus
     */
    public FileStatus queryFileStatus(String fileUrl) {
        String query = "select name, filePath, url, completedSize, fileSize, status from " + DownloadDbHelper.FILE_TABLE + " where url = ?";
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query, new String[]{fileUrl});
        FileStatus fileStatus = null;
        // Returns null when no row matches. If several rows share the URL, only the first returned
        // is read.
        if (cursor.moveToNext()) {
            fileStatus = new FileStatus(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getLong(3),
                    cursor.getLong(4),
                    cursor.getInt(5));
        }
        cursor.close();
        return fileStatus;
    }

    /**
     * 查询当前DB所以下载任务的信息
     */
    public List<FileStatus> queryAllFileStatus() {
        List<FileStatus> datas_all = new ArrayList<>();
        String query = "select name, filePath, url, completedSize, fileSize, status from " + DownloadDbHelper.FILE_TABLE;
        // The query has no placeholders, so null selection arguments are passed and every task row
        // is returned.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery(query, null);
        while (cursor.moveToNext()) {
            datas_all.add(new FileStatus(
                    cursor.getString(0),
                    cursor.getString(1),
                    cursor.getString(2),
                    cursor.getLong(3),
                    cursor.getLong(4),
                    cursor.getInt(5)));
        }
        cursor.close();
        return datas_all;
    }


    /**
     * @param chunk ---> 分片数据
     *
     * 1. db->insert  分片数据
     */
    public void insertChunk(ChunkInfo chunk) {
        synchronized (chunkLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL("insert into " + DownloadDbHelper.CHUNK_TABLE + "(chunk_id, start_position, end_position, completed_size, url) values (?, ?, ?, ?, ?)",
                        new Object[]{chunk.getChunkId(), chunk.getStartPosition(), chunk.getEndPosition(), chunk.getCompletedSize(), chunk.getUrl()});
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     *  根据 url ---> delete table chunk_table & table file_table
     */
    public void deleteByUrl(String url) {
        // Both deletes run in one transaction, so a task's chunks and its file row are removed
        // together or not at all. Any Exception, not only SQLException, is caught here.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(DownloadDbHelper.CHUNK_TABLE, " url = ?", new String[]{url});

            db.delete(DownloadDbHelper.FILE_TABLE, " url = ?", new String[]{url});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     *  单个文件的任务信息，写DB
     */
    public void insertFileStatus(FileStatus fileStatus) {
        synchronized (fileLock) {
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL("insert into " + DownloadDbHelper.FILE_TABLE + " (name, filePath, url, completedSize, fileSize, status) values(?, ?, ?, ?, ?, ?)",
                        new Object[]{fileStatus.getName(), fileStatus.getFilePath(), fileStatus.getUrl(), fileStatus.getCompletedSize(), fileStatus.getFileSize(), fileStatus.getStatus()});
                db.setTransactionSuccessful();
            } catch (SQLException ignore) {
                ignore.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }


    /**
     *
     * @param downloadUrl ---> 用于确定 table chunk 某行的数据
     * @param chunkId   ---> 用于区分 该 download url -->table chunk 下的id
     * @param completedSize ---> 作为更新掉的 列名 source
     */
    public void updateChunkProgress(String downloadUrl, int chunkId, long completedSize) {
        synchronized (chunkLock) {
            // completed_size is overwritten, not added to: passing 500 leaves 500 whatever was
            // stored. Matching on both chunk_id and url limits the update to that task's chunk.
            String sql = "update " + DownloadDbHelper.CHUNK_TABLE + " set completed_size  = ? where chunk_id =? and url=?";
            Object[] bindArgs = {completedSize, chunkId, downloadUrl};
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL(sql, bindArgs);
                db.setTransactionSuccessful();
            } catch (SQLException ignore) {
                ignore.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }


    /**
     * update 文件的进度信息
     */
    public void updateFileProgress(String downloadUrl, long addedSize, int status) {
        synchronized (fileLock) {
            // Progress and status change in a single statement, so readers never see one without
            // the other. The bytes are added to those already recorded.
            String sql = "update " + DownloadDbHelper.FILE_TABLE + " set completedSize = completedSize + ?, status = ? where url = ?";
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.beginTransaction();
            try {
                // Example: a stored completedSize of 1000 with addedSize 200 becomes 1200, and
                // status is replaced in the same statement.
                db.execSQL(sql, new Object[]{addedSize, status, downloadUrl});
                db.setTransactionSuccessful();
            } catch (SQLException ignore) {
                ignore.printStackTrace();
            } finally {
                db.endTransaction();
            }
        }
    }


    /**
     * 根据dowload Url ---> table chunk_table 上删除 该分片
     */
    public void deleteChunk(String downloadUrl, int chunkId) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Removes only the row matching both the URL and chunkId. The task's other chunks and
            // its file row stay.
            db.execSQL("DELETE from " + DownloadDbHelper.CHUNK_TABLE + " where url = ? and chunk_id=?", new Object[]{downloadUrl, chunkId});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }


    /**
     * 根据 url ---> delete table chunk_table
     */
    public void deleteChunks(String url) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes every chunk row for the URL but leaves its file-table row in place.
            db.delete(DownloadDbHelper.CHUNK_TABLE, " url = ?", new String[]{url});
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * 关闭DB
     */
    public void close() {
        // The singleton and its helper stay assigned after this call.
        dbHelper.close();
    }

}

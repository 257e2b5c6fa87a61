/*
 * Keeps web operation records in a local SQLite table through a lazily created singleton. init
 * must run with a Context before any insert, delete or query, because those calls use dbHelper,
 * which stays null until then. Rows are written from WebOperationNode fields and read back into
 * new nodes. createTime is the column that deletes and range queries match on.
 */
package com.lanrato.riversdk.core.monitor.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lanrato.riversdk.common.utils.NumberUtils;
import com.lanrato.riversdk.core.db.WebOperationsDbHelper;
import com.lanrato.riversdk.core.monitor.model.WebOperationNode;

import java.util.ArrayList;
import java.util.List;

public class WebOperationsDao {

    private WebOperationsDbHelper dbHelper;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile WebOperationsDao instance;
    private Context mContext;

    private WebOperationsDao() {
    }


    private static final int VERSION = 1;
    public static final String TABLE = "WebOperations";
    /**
     * The database file is named after the table, giving WebOperations.db.
     */
    public static final String DB_NAME = TABLE + ".db" ;
    public static final String TYPE = "type";
    public static final String OPERATION = "operation";
    public static final String EXTENTPARAM = "extentParam";
    public static final String CREATETIME = "createTime";

    public static WebOperationsDao getInstance() {
        if (instance == null) {
            synchronized (WebOperationsDao.class) {
                if (instance == null) {
                    instance = new WebOperationsDao();
                }
            }
        }
        return instance;
    }

    public void init(Context context){
        // The application context is kept instead of the one passed in; context must be non-null.
        this.mContext = context.getApplicationContext();
        // A second init keeps the first helper, though mContext is still replaced.
        if(dbHelper == null){
            dbHelper = new WebOperationsDbHelper(this.mContext,DB_NAME, null, VERSION) ;
        }

    }

    public void insert(WebOperationNode bean) {
         // A null bean is ignored and nothing is written.
         if (bean != null) {
            ContentValues values = new ContentValues();
            values.put(TYPE, bean.getType());
            values.put(OPERATION, bean.getOperation());
            values.put(EXTENTPARAM, bean.getExtentParam());
            values.put(CREATETIME, bean.getOprationTime());
            dbHelper.getWritableDatabase().insert(TABLE, null, values);
        }
    }

    public void delete(WebOperationNode bean) {
        // Matches on createTime alone, so every row sharing that time is removed, not just this
        // bean's row.
        dbHelper.getWritableDatabase().delete(TABLE, "createTime=?", new String[]{bean.getOprationTime()});
    }

    public void deleteBefore(long time){
        // Removes rows whose createTime is below time, which is bound as its string form.
        dbHelper.getWritableDatabase().delete(TABLE, "createTime < ?", new String[]{NumberUtils.longToString(time)});
    }

    public void deleteBy(String typeValue){
        // Removes every row of the given type.
        dbHelper.getWritableDatabase().delete(TABLE, "type = ?", new String[]{typeValue});
    }

    public List<WebOperationNode> queryListBefore(long time) {
        // The cursor is read to the end and then closed.
        Cursor cursor = dbHelper.getReadableDatabase().rawQuery("select * from " + TABLE + " where createTime<?", new String[]{NumberUtils.longToString(time)});
        List<WebOperationNode> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            // Columns are looked up by name for each row, and the values are passed in the order
            // type, operation, extentParam, createTime.
            WebOperationNode log = new WebOperationNode(cursor.getString(cursor.getColumnIndex(TYPE)), cursor.getString(cursor.getColumnIndex(OPERATION)),
                    cursor.getString(cursor.getColumnIndex(EXTENTPARAM)),cursor.getString(cursor.getColumnIndex(CREATETIME)));
            list.add(log);
        }
        cursor.close();
        // When no row matches, an empty list is returned, not null.
        return list;
    }

}

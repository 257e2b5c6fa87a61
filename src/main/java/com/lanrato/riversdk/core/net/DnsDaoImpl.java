/*
 * SQLite-backed store for ConnectInfo rows in IP_CONNECT_INFO and AddressData rows in
 * ADDRESS_DATA, all reached through one DnsDbHelper. Each write opens the writable database, runs
 * one statement in its own transaction and commits only when the statement does not throw; caught
 * failures are logged and swallowed, so callers see no exception from them. Reads select columns
 * in a fixed order and map them by index, parsing time columns stored as text back to long.
 * Connection rows are keyed by hostname, IP and date, the key that getConnectInfo queries and
 * updateIPConnectInfo matches.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.AddressData;
import com.lanrato.riversdk.core.net.ConnectInfo;

import java.util.ArrayList;
import java.util.List;

class DnsDaoImpl implements DnsDao,DnsDatabase {

	private static final String TAG = "DNSDaoImpl";

    private final DnsDbHelper dbHelper;


    public DnsDaoImpl(Context context) {
		// The helper is built on the application context, so a shorter-lived Context passed in is
		// not the one it holds.
		dbHelper = new DnsDbHelper(context.getApplicationContext());
	}
    
    /**
     * 添加地址数据
     * @param addressData
     */
    @Override
	public void addAddressData(AddressData addressData){
    	// Null input writes nothing and opens no transaction.
    	if(addressData == null){
    		return;
    	}
        SQLiteDatabase datebase = dbHelper.getWritableDatabase();
        datebase.beginTransaction();
        try
        {
        	// Values bind to the placeholders in the listed column order, so reordering either
        	// list shifts every value into the wrong column.
        	datebase.execSQL("insert into ADDRESS_DATA ("
        			+ "HOSTNAME, " 
        			+ "IP, " 
        			+ "NET_SP, " 
        			+ "TTL, " 
        			+ "EXPIRED_TIME, " 
        			+ "TIMESTAMP) values (?, ?, ?, ?, ?, ?)",
        			new Object[]{addressData.getHostname(), addressData.getIp(), 
        				addressData.getNetSp(), addressData.getTtl(), 
        				addressData.getExpiredTime(), addressData.getTimestamp()});
        	// Reached only if execSQL did not throw; without this call endTransaction rolls the
        	// insert back.
        	datebase.setTransactionSuccessful();
        }
        catch (SQLException localSQLException)
        {
        	// Logged and not rethrown, so the caller cannot tell the insert failed.
        	LogHelper.e(TAG, "addAddressData error:" + localSQLException.toString());
            localSQLException.printStackTrace();
        }
        finally
        {
        	datebase.endTransaction();
        }
    }
    
    
    /**
     * 更新地址数据
     * @param addressData
     */
    @Override
	public void updateIPAddressData(AddressData addressData){
        SQLiteDatabase datebase = dbHelper.getWritableDatabase();
        datebase.beginTransaction();
        try {
        	// Placeholders bind in array order: NET_SP gets getNetSp, the expired-time column gets
        	// getExpiredTime and the timestamp column gets getTimestamp. Rows are matched by
        	// hostname and IP.
        	datebase.execSQL(
        			"update ADDRESS_DATA set " 
        					+ "NET_SP  = ? ," 
        					+ "EXPIRED_TIME  = ? ," 
        					+ "TIMESTAMP  = ? "
        					+ "where HOSTNAME =? and " 
        					+ "IP =?",
        					new Object[]{addressData.getNetSp(), addressData.getExpiredTime(), 
        									addressData.getTimestamp(), addressData.getHostname(), addressData.getIp()});
        	datebase.setTransactionSuccessful();
        }
        catch (SQLException localSQLException)
        {
        	LogHelper.e(TAG, "updateIPAddressData error:" + localSQLException.toString());
            localSQLException.printStackTrace();
        }
        finally
        {
        	datebase.endTransaction();
        }
    }
    
    /**
     * 添加连接数据
     * @param connectInfo
     */
    @Override
	public void addConnectInfo(ConnectInfo connectInfo){
    	if(connectInfo == null){
    		return;
    	}
        SQLiteDatabase datebase = dbHelper.getWritableDatabase();
        datebase.beginTransaction();
        try
        {
        	// Ten columns and ten placeholders; ID is left out, so SQLite assigns it as the
        	// INTEGER PRIMARY KEY.
        	datebase.execSQL("insert into IP_CONNECT_INFO ("
        			+ "HOSTNAME, " 
        			+ "IP, " 
        			+ "NET_SP, "
        			+ "RTT, " 
        			+ "SUCC_COUNT, " 
        			+ "ERROR_COUNT, " 
        			+ "LAST_SUCC_TIME, " 
        			+ "LAST_FAIL_TIME, "
        			+ "TIMESTAMP, "
        			+ "DATE) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
        			new Object[]{connectInfo.getHostname(), connectInfo.getIp(),
        							connectInfo.getNetSp(), connectInfo.getRtt(),
        							connectInfo.getSuccCount(), connectInfo.getErrorCount(),
        							connectInfo.getLastSuccTime(), connectInfo.getLastFailTime(), 
        							connectInfo.getTimestamp(), connectInfo.getDate()});
        	// Same commit rule as the other writes: skipped when execSQL throws, so endTransaction
        	// discards the row.
        	datebase.setTransactionSuccessful();
        }
        catch (SQLException localSQLException)
        {
        	LogHelper.e(TAG, "addConnectInfo error:" + localSQLException.toString());
            localSQLException.printStackTrace();
        }
        finally
        {
        	datebase.endTransaction();
        }
    }
    
    /**
     * 获取所有地址数据
     * @return
     */
    @Override
	public List<AddressData> getAllAddressDatas(){
    	// Starts empty, so a failed query still returns a list rather than null.
    	List<AddressData> results = new ArrayList<AddressData>();
    	Cursor cursor = null;
      try{
    	  cursor = dbHelper.getReadableDatabase().rawQuery(
       			"select " 
       				+ "ID, " 
       				+ "HOSTNAME, " 
       				+ "IP, " 
       				+ "NET_SP, " 
       				+ "TTL, " 
       				+ "EXPIRED_TIME, " 
       				+ "TIMESTAMP" 
       				+ " from ADDRESS_DATA", null);
    	  // Index 0 is ID, which is selected but not copied into the object.
    	  while(cursor.moveToNext()){
              AddressData addressData = new AddressData();
              addressData.setHostname(cursor.getString(1));
              addressData.setIp(cursor.getString(2));
              addressData.setNetSp(cursor.getString(3));
              addressData.setTtl(cursor.getInt(4));
              // These columns are read as text and parsed; a value that does not parse, null
              // included, throws, is caught below, and the list holds only the rows read before
              // it.
              addressData.setExpiredTime(Long.parseLong(cursor.getString(5)));
              addressData.setTimestamp(Long.parseLong(cursor.getString(6)));
              results.add(addressData);
          }
      }catch(Exception e){
      	LogHelper.e(TAG, "getAllAddressDatas error:" + e.toString());
      	e.printStackTrace();
      }finally{
      	// Closed in finally whether the loop finished or threw.
      	if (cursor != null) {
      		cursor.close();
      	}
      }
      
      
      return results;
    };
    
    
    /**
     * 获取所有连接数据
     * @return
     */
    @Override
	public List<ConnectInfo> getAllConnectInfos(String date){
    	List<ConnectInfo> results = new ArrayList<ConnectInfo>();
    	Cursor cursor = null;
      try{
    	  SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
    	  String sql = "select " 
   				+ "ID, " 
   				+ "HOSTNAME, " 
   				+ "IP, " 
   				+ "NET_SP, " 
   				+ "RTT, "
   				+ "SUCC_COUNT, "
   				+ "ERROR_COUNT, "
   				+ "LAST_SUCC_TIME, "
   				+ "LAST_FAIL_TIME, "
   				+ "TIMESTAMP, "
   				+ "DATE"
   				+ " from IP_CONNECT_INFO";
    	  // A null or empty date returns every row; otherwise DATE is compared as text, so only
    	  // rows whose date string sorts at or after the argument come back.
    	  if (StringUtils.isNotEmpty(date)) {
    		  sql += " where DATE >= ?";
    	  }
    	  
    	  // The same condition picks the argument array so it always matches the placeholder
    	  // count.
    	  cursor = readableDatabase.rawQuery(sql, 
    			  StringUtils.isNotEmpty(date) ? new String[]{date} : null);
          while(cursor.moveToNext()){
        	  ConnectInfo connectInfo = new ConnectInfo();
        	  connectInfo.setHostname(cursor.getString(1));
        	  connectInfo.setIp(cursor.getString(2));
        	  connectInfo.setNetSp(cursor.getString(3));
        	  connectInfo.setRtt(cursor.getInt(4));
        	  connectInfo.setSuccCount(cursor.getInt(5));
        	  connectInfo.setErrorCount(cursor.getInt(6));
        	  // Same text-to-long parsing as in getAllAddressDatas, with the same early stop on a
        	  // value that does not parse.
        	  connectInfo.setLastSuccTime(Long.parseLong(cursor.getString(7)));
        	  connectInfo.setLastFailTime(Long.parseLong(cursor.getString(8)));
        	  connectInfo.setTimestamp(Long.parseLong(cursor.getString(9)));
        	  connectInfo.setDate(cursor.getString(10));
        	  results.add(connectInfo);
          }
      }catch(Exception e){
      	LogHelper.e(TAG, "getAllConnectInfos error:" + e.toString());
      	e.printStackTrace();
      }finally{
      	if (cursor != null) {
      		cursor.close();
      	}
      }
      
      
      return results;
    };
    
    /**
     * 更新连接数据
     * @param connectInfo
     */
    @Override
	public void updateIPConnectInfo(ConnectInfo connectInfo){
        SQLiteDatabase datebase = dbHelper.getWritableDatabase();
        datebase.beginTransaction();
        try {
        	// SET binds six values, then WHERE binds hostname, date and IP in that order; RTT is
        	// not updated, so a stored RTT keeps the value it was inserted with. If no row
        	// matches, nothing changes and no row is added.
        	datebase.execSQL(
        			"update IP_CONNECT_INFO set " 
        					+ "NET_SP=? ," 
        					+ "SUCC_COUNT=? ," 
        					+ "ERROR_COUNT=? ," 
        					+ "LAST_SUCC_TIME=? ," 
        					+ "LAST_FAIL_TIME=? ,"
        					+ "TIMESTAMP=? "
        					+ "where " 
        					+ "HOSTNAME=? and "
        					+ "DATE=? and "
        					+ "IP=?",
        					new Object[]{connectInfo.getNetSp(), 
        									connectInfo.getSuccCount(), connectInfo.getErrorCount(),
        									connectInfo.getLastSuccTime(), connectInfo.getLastFailTime(),
        									connectInfo.getTimestamp(),
        									connectInfo.getHostname(), connectInfo.getDate(),
        									connectInfo.getIp()});
        	// Commit happens only when the update statement did not throw.
        	datebase.setTransactionSuccessful();
        }
        catch (SQLException localSQLException)
        {
        	LogHelper.e(TAG, "updateIPConnectInfo error:" + localSQLException.toString());
            localSQLException.printStackTrace();
        }
        finally
        {
        	datebase.endTransaction();
        }
    }
    
    /**
     * 根据域名、ip、连接日期获取数据
     * @param queryName
     * @param ip
     * @param date
     * @return
     */
    @Override
    public ConnectInfo getConnectInfo(String queryName, String ip, String date){
    	// Stays null when no row matches or the query fails.
    	ConnectInfo connectInfo = null;
    	Cursor cursor = null;
      try{
    	  SQLiteDatabase readableDatabase = dbHelper.getReadableDatabase();
    	  String sql = "select " 
    			  + "ID, " 
    			  + "HOSTNAME, " 
    			  + "IP, " 
    			  + "NET_SP, " 
    			  + "RTT, "
    			  + "SUCC_COUNT, "
    			  + "ERROR_COUNT, "
    			  + "LAST_SUCC_TIME, "
    			  + "LAST_FAIL_TIME, "
    			  + "TIMESTAMP, "
    			  + "DATE"
    			  + " from IP_CONNECT_INFO"
    			  + " where HOSTNAME = ? and " 
    			  + "IP = ? AND "
    			  + "DATE = ?";
    	  
    	  // Bind order hostname, IP, date matches the three placeholders.
    	  cursor = readableDatabase.rawQuery(sql, new String[] {queryName, ip, date});
          while(cursor.moveToNext()){
        	  connectInfo = new ConnectInfo();
        	  connectInfo.setHostname(cursor.getString(1));
        	  connectInfo.setIp(cursor.getString(2));
        	  connectInfo.setNetSp(cursor.getString(3));
        	  connectInfo.setRtt(cursor.getInt(4));
        	  connectInfo.setSuccCount(cursor.getInt(5));
        	  connectInfo.setErrorCount(cursor.getInt(6));
        	  connectInfo.setLastSuccTime(Long.parseLong(cursor.getString(7)));
        	  connectInfo.setLastFailTime(Long.parseLong(cursor.getString(8)));
        	  connectInfo.setTimestamp(Long.parseLong(cursor.getString(9)));
        	  connectInfo.setDate(cursor.getString(10));
        	  // Only the first matching row is used; any further rows with the same key are
        	  // ignored.
        	  break;
          }
      }catch(Exception e){
      	LogHelper.e(TAG, "getConnectInfo error:" + e.toString());
      	e.printStackTrace();
      }finally{
      	if (cursor != null) {
      		cursor.close();
      	}
      }
      return connectInfo;
    };
    
    /**
     * 删除某天之前的所有数据
     * @param dayOfCurrent
     */
    @Override
	public void deleteConnectInfos(String dayOfCurrent){
    	// Rows whose DATE sorts before the argument as text are removed; rows equal to it stay.
    	SQLiteDatabase datebase = dbHelper.getWritableDatabase();
        datebase.beginTransaction();
        try{
        	datebase.delete("IP_CONNECT_INFO", 
        			"DATE < ? ", new String[]{dayOfCurrent});
        	datebase.setTransactionSuccessful();
        }catch(Exception e){
        	LogHelper.e(TAG, "deleteConnectInfos error:" + e.toString());
        	e.printStackTrace();
        }finally{
        	datebase.endTransaction();
        }
        
    }
    
}

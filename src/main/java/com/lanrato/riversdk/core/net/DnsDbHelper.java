/*
 * SQLiteOpenHelper for the RiverSDK_dns.db file at schema version 1, creating the IP_CONNECT_INFO
 * table whose columns DnsDaoImpl reads by position. An upgrade drops that table and recreates it,
 * discarding stored connection records.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class DnsDbHelper extends SQLiteOpenHelper implements DnsDatabase {
    public DnsDbHelper(Context context)
    {
      super(context, "RiverSDK_dns.db", null, 1);
    }


	@Override
	public void onCreate(SQLiteDatabase db) {
		//创建域名连接记录表
		db.execSQL("CREATE TABLE IP_CONNECT_INFO (" 
				+ "ID INTEGER PRIMARY KEY," 
				+ "HOSTNAME TEXT," 
				+ "IP VARCHAR(256)," 
				+ "NET_SP VARCHAR(100)," 
				+ "RTT INTEGER,"
				+ "SUCC_COUNT INTEGER," 
				+ "ERROR_COUNT INTEGER,"  
				+ "LAST_SUCC_TIME VARCHAR(50)," 
				+ "LAST_FAIL_TIME VARCHAR(50)," 
				+ "TIMESTAMP VARCHAR(50),"
				+ "DATE VARCHAR(25)" + ");");
		
	}


	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Dropping first lets the CREATE TABLE in onCreate run without clashing with an existing
		// table.
		db.execSQL("drop table if exists IP_CONNECT_INFO");
		onCreate(db);
	}

}

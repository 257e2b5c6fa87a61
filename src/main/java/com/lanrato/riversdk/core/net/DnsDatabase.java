/*
 * Holds the SQLite database name, version, table and column names, and CREATE TABLE statements for
 * stored DNS data; as interface fields they are all implicitly public static final constants,
 * visible only inside this package. The deprecated ADDRESS_DATA table describes cached addresses
 * with TTL and expiry, while IP_CONNECT_INFO records connection statistics per host and IP.
 */
package com.lanrato.riversdk.core.net;

/**
 * 数据表
 */
interface DnsDatabase {

    String DATABASE_NAME = "RiverSDK_dns.db";

    int DATABASE_VERSION = 1;

    // DNS缓存数据表
    @Deprecated
    String TABLE_ADDRESS_DATA = "ADDRESS_DATA";

    String TABLE_IP_CONNECT_INFO = "IP_CONNECT_INFO";


    // 通用字段
    String COLUMN_ID = "ID";
    String COLUMN_HOSTNAME = "HOSTNAME";
    String COLUMN_NET_SP = "NET_SP"; // 运营商
    /**
     * TTL and EXPIRED_TIME are used only by the deprecated ADDRESS_DATA statement.
     */
    String COLUMN_TTL = "TTL";
    String COLUMN_EXPIRED_TIME = "EXPIRED_TIME";
    String COLUMN_TIMESTAMP = "TIMESTAMP";
    /**
     * DATE appears only in IP_CONNECT_INFO, next to its TIMESTAMP creation time.
     */
    String COLUMN_DATE = "DATE";

    /**
     * IP is VARCHAR(256) in both tables, and ID is an INTEGER PRIMARY KEY in each.
     */
    String COLUMN_IP = "IP";

    //TABLE_IP_CONNECT_INFO
    String COLUMN_RTT = "RTT"; // 平均延时
    String COLUMN_SUCC_COUNT = "SUCC_COUNT"; // 成功次数
    String COLUMN_ERROR_COUNT = "ERROR_COUNT"; // 失败次数

    /**
     * Both time columns are stored as VARCHAR(50) text rather than integers.
     */
    String COLUMN_LAST_SUCC_TIME = "LAST_SUCC_TIME"; // 最近一次成功时间
    String COLUMN_LAST_FAIL_TIME = "LAST_FAIL_TIME"; // 最近一次失败时间

    /**
     * 创建DNS缓存数据表
     */
    @Deprecated
    String SQL_CREATE_ADDRESS_DATA =
            "CREATE TABLE " + TABLE_ADDRESS_DATA + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_HOSTNAME + " TEXT," +
                    COLUMN_IP + " VARCHAR(256)," +
                    COLUMN_NET_SP + " VARCHAR(100)," +
                    COLUMN_TTL + " INTEGER," +
                    COLUMN_EXPIRED_TIME + " VARCHAR(50)," +
                    COLUMN_TIMESTAMP + " VARCHAR(50)" +
                    ");";

    /**
     * 域名连接信息
     */
    String SQL_CREATE_IP_CONNECT_INFO =
            "CREATE TABLE " + TABLE_IP_CONNECT_INFO + " (" +
                    COLUMN_ID + " INTEGER PRIMARY KEY," +
                    COLUMN_HOSTNAME + " TEXT," +
                    COLUMN_IP + " VARCHAR(256)," +
                    COLUMN_NET_SP + " VARCHAR(100)," +

                    COLUMN_RTT + " INTEGER," +
                    COLUMN_SUCC_COUNT + " INTEGER," +
                    COLUMN_ERROR_COUNT + " INTEGER," +
                    COLUMN_LAST_SUCC_TIME + " VARCHAR(50)," +
                    COLUMN_LAST_FAIL_TIME + " VARCHAR(50)," +
                    COLUMN_TIMESTAMP + " VARCHAR(50)," +  // 创建时间
                    COLUMN_DATE + " VARCHAR(25)" + // 日期格式yyyy-MM-dd
                    ");";
}

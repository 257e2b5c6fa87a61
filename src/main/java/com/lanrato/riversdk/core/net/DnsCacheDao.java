/*
 * Static front over one DnsDaoImpl that records per-host, per-IP connection statistics and reads
 * them back. init must run first; until then every write returns early and the read yields an
 * empty list. Inserts, updates and deletes are wrapped in Runnables and handed to the shared
 * ExecutorUtils executor, so they return before the database is touched, while the read runs on
 * the caller's thread.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.net.ConnectInfo;

import java.util.ArrayList;
import java.util.List;

public class DnsCacheDao {

    /**
     * Shared by every call and by tasks already queued; null until init, and replaced by any later
     * init.
     */
    private static DnsDaoImpl dao;
    
    public static void init(Context applicationContext) {
        LogHelper.d("QueryManager", "init applicationContext=" + applicationContext);
        dao = new DnsDaoImpl(applicationContext);
    }
    
    /**
     * 异步更新连接信息
     * @param info
     */
    public static void updateIPConnectInfoAsync(final ConnectInfo info) {
        LogHelper.d("QueryManager", "updateIPConnectInfoAsync ipConnectInfo=" + info);
    	// Null or invalid input is dropped before any task is queued.
    	if (info == null || dao == null || !info.isValid()) {
			return;
		}
    	Runnable updateTask = new Runnable() {
			@Override
			public void run() {
				// Checked again because the task runs later, on another thread.
				if (dao != null) {
					dao.updateIPConnectInfo(info);	
				}
			}
		};
		
		ExecutorUtils.getInstance().execute(updateTask);
    }
    
    /**
     * 异步插入或更新连接信息，同域名、ip、日期所唯一确定的记录只保存一个，成功数或错误数变大时才更新
     * @param info
     */
    public static void insertIPConnectInfoAsync(final ConnectInfo info) {
        LogHelper.d("QueryManager", "insertIPConnectInfoAsync ipConnectInfo=" + info);
    	if (info == null || dao == null || !info.isValid()) {
			return;
		}
    	Runnable insertTask = new Runnable() {
			@Override
			public void run() {
				if (dao == null) {
					return;
				}
				// The look-up key is hostname, IP and date; its result decides between insert and
				// update.
				ConnectInfo cacheConnectInfo = dao.getConnectInfo(
						info.getHostname(), info.getIp(), info.getDate());
				// An update happens when either stored count is lower: cached 3 successes and 1
				// error against new 3 and 2 writes, against new 3 and 1 nothing is written.
				if (cacheConnectInfo == null) {
					dao.addConnectInfo(info);
				} else if (cacheConnectInfo.getSuccCount() < info.getSuccCount() || 
				        cacheConnectInfo.getErrorCount() < info.getErrorCount()){
					dao.updateIPConnectInfo(info);	
				}
			}
		};
		
		ExecutorUtils.getInstance().execute(insertTask);
    }
    
    /**
     * 根据连接日期获取连接数据
     * @param date
     * @return
     */
    public static List<ConnectInfo> getAllConnectInfo(String date){
        LogHelper.d("QueryManager", "getAllConnectInfo date=" + date);
    	// Runs synchronously; without init it returns a fresh empty list.
    	return dao == null ? new ArrayList<ConnectInfo>() 
		: dao.getAllConnectInfos(date);
    }
    
    /**
     * 清除某天之前的所有数据
     * @param beforeDate
     */
    public static void clearExpiredConnectInfoAsync(final String beforeDate){
        LogHelper.d("QueryManager", "clearExpiredConnectInfoAsync beforeDate=" + beforeDate);
    	// Nothing is queued for a null or empty cutoff.
    	if (StringUtils.isEmpty(beforeDate) || dao == null) {
			return;
		}
    	Runnable deleteTask = new Runnable() {
			@Override
			public void run() {
				if (dao != null) {
					dao.deleteConnectInfos(beforeDate);
				}
			}
		};
		
		ExecutorUtils.getInstance().execute(deleteTask);
    }
}

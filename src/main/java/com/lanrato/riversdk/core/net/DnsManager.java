/*
 * Keeps per-host, per-IP connection records for whitelisted hosts and uses their scores to reorder
 * resolved addresses so better-scored IPs come first. Hosts must be added before init, which will
 * not start with none; init then loads stored records on a background executor, schedules a
 * rescoring task and registers a network listener. sortAddresses records each resolved IP for
 * today and sorts by score, while recordConnectResult bumps success or failure counts; both update
 * connectInfoMap in memory and persist through DnsCacheDao asynchronously. preLookup resolves
 * every whitelisted host through DnsChain, at most once a minute.
 */
package com.lanrato.riversdk.core.net;

import android.content.Context;

import com.lanrato.riversdk.common.log.LogHelper;
import com.lanrato.riversdk.common.utils.ExecutorUtils;
import com.lanrato.riversdk.common.utils.StringUtils;
import com.lanrato.riversdk.core.monitor.handler.TrackEventHandler;
import com.lanrato.riversdk.core.net.NetworkStateManager;
import com.lanrato.riversdk.core.net.DnsCacheDao;
import com.lanrato.riversdk.core.net.DnsChain;
import com.lanrato.riversdk.core.net.CacheDnsProvider;
import com.lanrato.riversdk.core.net.ConnectInfo;
import com.lanrato.riversdk.core.net.IpScoreCalculator;
import com.lanrato.riversdk.core.net.IpInfoCache;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DnsManager {
	private static final String TAG = "DNSManager";

	/**
	 * Update kinds passed to updateConnectInfo and insertConnectInfo; STATE_LOOKUP only touches
	 * the timestamp, the other two also bump a counter.
	 */
	private static final int STATE_LOOKUP = 0;
	private static final int STATE_SUCCESS = 1;
	private static final int STATE_FAILURE = 2;

	/**
	 * preLookup is accepted at most once per PRE_LOOKUP_INTERVAL_MS and starts its lookups
	 * PRE_LOOKUP_DELAY_MS after being accepted.
	 */
	private static final long PRE_LOOKUP_INTERVAL_MS = 60000L;
	private static final long PRE_LOOKUP_DELAY_MS = 5 * 1000;
	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully constructed object.
	 */
	private static volatile DnsManager instance;
	private Context context;
	/**
	 * Formatted with dateFormat on first use and reused afterwards; records are matched to a day
	 * by comparing their date string with this value.
	 */
	private String today;
	private String expireDate;

	/**
	 * Set only by init when at least one host was added; the public entry points return early
	 * while it is false.
	 */
	private volatile boolean initialized = false;
	/**
	 * Set on disconnect so that only the next connect triggers a fresh preLookup.
	 */
	private volatile boolean wasDisconnected = false;
	private volatile long lastPreLookupTime = 0;

	private PeriodicRefreshTask refreshTask = null;

	private final DnsChain dnsChain = new DnsChain();
	private final IpScoreCalculator ipScoreCalculator = new IpScoreCalculator();
	private final IpInfoCache ipInfoCache = new IpInfoCache();
	private final Set<String> whiteHosts = new HashSet<>();
	private final Set<String> blackUrls = new HashSet<>();
	/**
	 * Host to that host's records across dates; CopyOnWriteArrayList lists let sorting and the
	 * refresh task iterate while new records are appended.
	 */
	private final Map<String, List<ConnectInfo>> connectInfoMap = new ConcurrentHashMap<>();
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.getDefault());
	/**
	 * Two-thread pool that runs the periodic refresh task.
	 */
	private ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(2, ExecutorUtils.THREAD_FACTORY);

	private DnsManager() {
	}

	/**
	 * Null or empty URLs never count as blacklisted.
	 */
	private boolean isBlacklisted(String url) {
		if (StringUtils.isNotEmpty(url)) {
			return blackUrls.contains(url);
		}
		return false;
	}

	/**
	 * Null or empty hosts never count as whitelisted, so calls for them are ignored.
	 */
	private boolean isWhitelisted(String host) {
		if (StringUtils.isNotEmpty(host)) {
			return whiteHosts.contains(host);
		}
		return false;
	}

	public static DnsManager getInstance() {
		if (null == instance) {
			synchronized (DnsManager.class) {
				if (null == instance) {
					instance = new DnsManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Two days before the current day of year, e.g. day 40 becomes day 38; Calendar is lenient by
	 * default, so day 1 rolls back into the previous year. Computed once and cached.
	 */
	private String getExpireDate() {
		if (StringUtils.isEmpty(expireDate)) {
			Calendar instance = Calendar.getInstance();
			instance.set(Calendar.DAY_OF_YEAR, instance.get(Calendar.DAY_OF_YEAR) - 2);
			expireDate = dateFormat.format(instance.getTime());
		}
		return expireDate;
	}

	/**
	 * Runs off the caller's thread: reads the stored rows once, then gives each whitelisted host
	 * its matching rows and scores them.
	 */
	private void loadConnectInfoFromDb() {
		ExecutorUtils.getExecutor().execute(new Runnable() {
			@Override
			public void run() {
				List<ConnectInfo> allInfos = loadAllConnectInfos();
				for (String host : whiteHosts) {
					loadHostConnectInfos(allInfos, host);
				}
			}
		});
	}

	private void preLookup() {
		LogHelper.d(TAG,"preLookup");
		if (!initialized) {
			LogHelper.d(TAG,"preLookup error, call init first!");
			return;
		}

		// The first call always passes because lastPreLookupTime starts at 0; a call 30000 ms
		// after the last accepted one is rejected since 30000 < 60000.
		long now = System.currentTimeMillis();
		if (lastPreLookupTime != 0 && now - lastPreLookupTime < PRE_LOOKUP_INTERVAL_MS) {
			LogHelper.d(TAG,"preLookup error, too frequently!");
			return;
		}
		lastPreLookupTime = now;
		// The throttle timestamp is set before scheduling, so the interval counts from acceptance,
		// not from when the lookups finish.
		ExecutorUtils.getExecutor().schedule(new Callable<Object>() {
			@Override
			public Object call() throws Exception {
				for (String host : whiteHosts) {
					try {
						dnsChain.lookup(host);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					}
				}
				return null;
			}
		},PRE_LOOKUP_DELAY_MS);

	}

	/**
	 * Hosts must be added before init; init returns without enabling anything while this set is
	 * empty.
	 */
	public void addHost(String host) {
		if (StringUtils.isNotEmpty(host)) {
			whiteHosts.add(host);
		}
	}

	private List<ConnectInfo> loadAllConnectInfos() {
		return DnsCacheDao.getAllConnectInfo(getExpireDate());
	}

	private String getToday() {
		if (StringUtils.isEmpty(today)) {
			today = dateFormat.format(new Date());
		}
		return today;
	}

	public void addHosts(List<String> hosts) {
		if (hosts != null && hosts.size() > 0) {
			whiteHosts.addAll(hosts);
		}
	}

	/**
	 * Rescores each record in place from its host and IP, then hands the whole list to
	 * ipInfoCache.
	 */
	private void scoreAndCache(List<ConnectInfo> ipConnectInfos) {
		for (ConnectInfo ipConnectInfo : ipConnectInfos) {
			ipConnectInfo.setScore(ipScoreCalculator.measure(ipConnectInfo.getHost(), ipConnectInfo.getIp()));
		}
		ipInfoCache.save(ipConnectInfos);
	}

	private void updateConnectInfo(String host, String ip, int updateType) {
		// Looks only for today's record of this IP, so an IP gets a new record each day while
		// earlier days' records stay in the list.
		ConnectInfo dbInfo = findConnectInfo(connectInfoMap.get(host), ip, getToday());
		if (dbInfo == null) {
			insertConnectInfo(host, ip, updateType);
		} else {
			long now = System.currentTimeMillis();
			dbInfo.setTime(now);
			dbInfo.setHost(host);
			dbInfo.setIp(ip);
			dbInfo.setDate(getToday());
			if (updateType == STATE_SUCCESS) {
				dbInfo.setSuccessCount(dbInfo.getSuccessCount() + 1);
				dbInfo.setLastSuccessTime(now);
			} else if (updateType == STATE_FAILURE) {
				dbInfo.setFailCount(dbInfo.getFailCount() + 1);
				dbInfo.setLastFailTime(now);
			}
			// The record object already sits in connectInfoMap, so only the stored copy needs
			// writing.
			DnsCacheDao.updateIPConnectInfoAsync(dbInfo);
		}
	}

	public void init(Context context) {
		LogHelper.d(TAG, "init context=" + context);
		//空的whiteHosts直接返回
		if (whiteHosts.size() == 0){
			return;
		}
		this.context = context;
		initialized = true;

		TrackEventHandler.addBlackListUrl(DnsConfig.DNS_URL);
		// DnsCacheDao must be initialized before loadConnectInfoFromDb and clearExpiredCache reach
		// the database.
		DnsCacheDao.init(this.context);
		NetworkStateManager.getInstance().registerListener(new NetworkChangeListener());

		// Computes the cached date strings up front so later background tasks reuse the same
		// values.
		getToday();
		getExpireDate();
		preLookup();
		loadConnectInfoFromDb();
		// First run is immediate; because preLookup above already set the throttle timestamp, that
		// run's own preLookup is normally rejected as too frequent.
		schedulePeriodicRefresh(0);
		clearExpiredCache();
	}

	private void clearExpiredCache() {
		DnsCacheDao.clearExpiredConnectInfoAsync(getExpireDate());
	}

	private void loadHostConnectInfos(List<ConnectInfo> allIpConnectInfos, String host) {
		// The list is created even when no rows exist, so later updates have a list to append to.
		List<ConnectInfo> connectInfos = connectInfoMap.get(host);
		if (connectInfos == null){
			connectInfos = new CopyOnWriteArrayList<>();
			connectInfoMap.put(host, connectInfos);
		}
		if (allIpConnectInfos == null || allIpConnectInfos.size() == 0){
			return;
		}
		// Walks from the end, so newer DB rows (if getAllConnectInfo returns ascending) are added first.
		for (int i = allIpConnectInfos.size() - 1; i >= 0; i--) {
			ConnectInfo connectInfo = allIpConnectInfos.get(i);
			if (StringUtils.equals(host, connectInfo.getHost())){
				connectInfos.add(connectInfo);
			}
		}
		scoreAndCache(connectInfos);
	}

	public void addBlacklistUrl(String url) {
		if (StringUtils.isNotEmpty(url)) {
			blackUrls.add(url);
		}
	}

	public void addBlacklistUrls(List<String> urls){
		if (urls != null && urls.size() > 0){
			blackUrls.addAll(urls);
		}
	}

	/**
	 * Returns the input unchanged when not initialized, the host is not whitelisted, the list is
	 * null or empty, or anything throws; otherwise returns a reordered copy.
	 */
	public List<InetAddress> sortAddresses(String host, List<InetAddress> addressList) {
		LogHelper.d(TAG,"sortInetAddressList host=" + host + " addressList=" + addressList);
		try {
			if (!initialized) {
				LogHelper.d(TAG, "sortInetAddressList error, call init first!");
				return addressList;
			}
			if (!isWhitelisted(host)){
				LogHelper.w(TAG,"sortInetAddressList error, host(" + host + ") not in whitelist");
				return addressList;
			}

			if (addressList == null || addressList.size() == 0) {
				return addressList;
			}

			if (!connectInfoMap.containsKey(host)) {
				List<ConnectInfo> connectInfos = new CopyOnWriteArrayList<ConnectInfo>();
				connectInfoMap.put(host, connectInfos);
			}

			// Registers each resolved IP for today without changing its counts, so unseen IPs get
			// a record before sorting.
			for (InetAddress address : addressList) {
				updateConnectInfo(host, address.getHostAddress(), STATE_LOOKUP);
			}

			// Orders the addresses by the scores recorded for this host today.
			return sortByScore(addressList, connectInfoMap.get(host));
		} catch (Exception e){
			LogHelper.w(TAG,"sortInetAddressList error:" + e);
			return addressList;
		}
	}

	/**
	 * record the connect info.
	 *
	 * @param host     host.
	 * @param ip       ip.
	 * @param url      url, skipped if blacklisted.
	 * @param isSucc   whether the connection succeeded.
	 */
	public void recordConnectResult(String host, String ip, String url, boolean isSucc) {
 		LogHelper.d(TAG,"recordIPConnectInfo host=" + host + " ip=" + ip + " url=" + url + " isSucc=" + (isSucc ? 1 : 0));
		try {
			if (!initialized) {
				LogHelper.d(TAG, "recordIPConnectInfo error, call init first!");
				return;
			}
			if (!isWhitelisted(host)) {
				LogHelper.w(TAG,"recordIPConnectInfo error, host(" + host + ") not in whitelist");
				return;
			}
			if(isBlacklisted(url)) {
				LogHelper.w(TAG,"recordIPConnectInfo error, url(" + url + ") in blacklist");
				return;
			}

			// A success and a failure bump different counters on today's record for this IP,
			// creating the record if it is missing.
			updateConnectInfo(host, ip, isSucc ? STATE_SUCCESS : STATE_FAILURE);
		} catch (Exception e) {
			LogHelper.w(TAG,"recordIPConnectInfo error:" + e);
		}
	}

	/**
	 * Builds today's record for an IP, setting a count of 1 for a success or failure and no count
	 * for a lookup, appends it in memory and writes it to the database asynchronously.
	 */
	private void insertConnectInfo(String host, String ip, int deltaState) {
		if (!connectInfoMap.containsKey(host)){
			CopyOnWriteArrayList<ConnectInfo> connectInfos = new CopyOnWriteArrayList<>();
			connectInfoMap.put(host, connectInfos);
		}
		ConnectInfo data = new ConnectInfo();
		long now = System.currentTimeMillis();
		data.setTime(now);
		data.setHost(host);
		data.setIp(ip);
		data.setDate(getToday());
		if (deltaState == STATE_SUCCESS) {
			data.setSuccessCount(1);
			data.setLastSuccessTime(now);
		} else if (deltaState == STATE_FAILURE){
			data.setFailCount(1);
			data.setLastFailTime(now);
		}
		connectInfoMap.get(host).add(data);
		DnsCacheDao.insertIPConnectInfoAsync(data);
	}

	/**
	 * Called when the network drops; empties CacheDnsProvider.
	 */
	private void clearDnsCache() {
		LogHelper.d(TAG,"clearDNSCache");
		CacheDnsProvider.clear();
    }

	private List<InetAddress> sortByScore(List<InetAddress> addressList, final List<ConnectInfo> ipConnectInfos){
		// Nothing to reorder with fewer than two addresses or no records for the host.
		if(addressList == null || addressList.size() <= 1 || ipConnectInfos == null || ipConnectInfos.size() == 0){
			return addressList;
		}
		// Sorts a copy so the caller's list keeps its order.
		List<InetAddress> copyData = new ArrayList<>(addressList);
		Collections.sort(copyData, new Comparator<InetAddress>() {
			@Override
			public int compare(InetAddress basicIp, InetAddress comparedIp) {
				if(basicIp == null || comparedIp == null){
					return 0;
				}
				ConnectInfo basicConInfo = findConnectInfo(ipConnectInfos, basicIp.getHostAddress(), getToday());
				ConnectInfo comparedConInfo = findConnectInfo(ipConnectInfos, comparedIp.getHostAddress(), getToday());
				// Addresses without a record for today compare as equal to every other address.
				if(basicConInfo == null || comparedConInfo == null){
					return 0;
				}
				// Higher score sorts first: with scores 50 and 30, the address scored 50 comes
				// before the one scored 30.
				return comparedConInfo.getScore() > basicConInfo.getScore() ? 1 : -1;
			}
		});
		return copyData;
	}

	/**
	 * Returns the first record matching both IP and date string, or null when none matches or the
	 * list is null or empty.
	 */
	private ConnectInfo findConnectInfo(List<ConnectInfo> ipConnectInfos, String ip, String date){
		if (ipConnectInfos == null || ipConnectInfos.size() == 0) {
			return null;
		}
		for (ConnectInfo connectInfo : ipConnectInfos) {
			if (StringUtils.equals(ip, connectInfo.getIp()) && StringUtils.equals(date, connectInfo.getDate())) {
				return connectInfo;
			}
		}
		return null;
	}

	private void schedulePeriodicRefresh(long firstRefreshMillis){
		if (refreshTask == null) {
			refreshTask = new PeriodicRefreshTask();
		}
		// Runs at a fixed rate every REFRESH_PERIOD_MS (120000 ms) after the given initial delay.
		scheduler.scheduleAtFixedRate(refreshTask, firstRefreshMillis, DnsConfig.REFRESH_PERIOD_MS, TimeUnit.MILLISECONDS);
	}

	private class PeriodicRefreshTask implements Runnable {

		@Override
		public void run() {
			if(connectInfoMap == null){
				return;
			}

			// Snapshot taken before rescoring; the map is later cleared and refilled from it,
			// ending with the snapshot's keys and list objects.
			Map<String, List<ConnectInfo>> temp = new HashMap<>(connectInfoMap);
			Iterator<Map.Entry<String, List<ConnectInfo>>> iterator = connectInfoMap.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<String, List<ConnectInfo>> entry = iterator.next();
				String host = entry.getKey();
				// Scores are written into the shared record objects, so the snapshot holds the new
				// scores too.
				scoreAndCache(entry.getValue());
			}
			connectInfoMap.clear();
			connectInfoMap.putAll(temp);
			temp.clear();
			// With a 120000 ms period this call normally clears the 60000 ms throttle.
			preLookup();
		}
	}

	private class NetworkChangeListener implements NetworkStateManager.NetworkStateListener {

		@Override
		public void onConnected() {
			LogHelper.d(TAG + "$DnsNetworkChangeListener", "onConnected");
			// Only a reconnect after a recorded disconnect triggers preLookup, which is still
			// throttled.
			if (wasDisconnected) {
				wasDisconnected = false;
				preLookup();
			}
		}

		@Override
		public void onDisconnected() {
			LogHelper.d(TAG + "$DnsNetworkChangeListener", "onDisconnected");
			wasDisconnected = true;
			clearDnsCache();
		}
	}
}

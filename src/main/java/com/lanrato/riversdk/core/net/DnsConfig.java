package com.lanrato.riversdk.core.net;

/**
 * Config items used to config the way to run Dns feature.
 */
public final class DnsConfig {
	
	/**
	 * The URL for Dns OverHttps.
	 * This item is also used for adding into blacklist.
	 */
	public  static final String DNS_URL = "https://dns.google/resolve";

	/**
	 * Connect timeout for Dns OverHttps
	 */
	public  static final int CONNECT_TIMEOUT_MS = 3 * 1000;

	/**
	 * Read timeout for Dns OverHttps
	 */
	public static final int READ_TIMEOUT_MS = 3 * 1000;

	/**
	 * Expiry time for Dns cache
	 */
	public static final long  CACHE_EXPIRE_MS= 24 * 60 * 60 * 1000 * 1L;

	/**
	 * Refresh period for cache refresh
	 */
	public static final long REFRESH_INTERVAL_MS = 2 * 60 * 1000L;


	/**
	 * Fields without final can be reassigned at runtime; every other reader then sees the new
	 * value.
	 */
	public static final int MAX_IP_COUNT = 90;

	public static final int MIN_SAMPLE_COUNT = 2;

 	/**
 	 * Mutable and unsynchronized, so a change made on one thread may not be seen at once by
 	 * another.
 	 */
 	public static  int scoreLimit = 45;

	public static  int scoreOffset = 0;

	public static  int maxCandidates = 20;

	public static  int minRttSamples = 15;

	public static  int maxRetries = 10;

	public static  int maxCacheSize = 10;

	public static final int MAX_DNS_RESULTS = 1000;

	public static final int MAX_SCORE = 80;


	/**
	 * Same two minutes as REFRESH_PERIOD_MS but as an int; DnsManager schedules with this one.
	 */
	public static final int REFRESH_PERIOD_MS = 2 * 60 * 1000;
}

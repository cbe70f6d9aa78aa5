package net.norvatec.fw.net.cache;

/**
 * How a request uses the cached replies kept in DhDB's cache table. Only successful replies are
 * stored, under the URL and its sorted parameters.
 */
public class CachePolicy {
	/** Network only; the default. */
	public static final int POLICY_NOCACHE = 0;
	/** The cached reply (if any) is delivered at once, then the network reply, which updates the cache. */
	public static final int POLICY_CACHE_AndRefresh = 1;
	/** The network reply updates the cache; when the network fails, the cached reply is delivered. */
	public static final int POLICY_BEFORE_AND_AFTER_NET = 2;
	/** The cached reply if there is one, else the network reply, which is then stored. */
	public static final int POLICY_CACHE_ONLY = 3;
}

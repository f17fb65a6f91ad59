package com.ixberia.rgc.android.synch;

/**
 * Receives the progress of caching the external resources of a synch response
 * (see ExternalResources.cacheAllResourcesForSynchResp).
 */
public interface CacheListener {

	/**
	 * Caching starts for the given number of resources.
	 */
	public void startedCachingResources(int resourceCount);

	/**
	 * One resource was downloaded into the cache.
	 */
	public void resourceCached();

	/**
	 * One resource could not be cached.
	 */
	public void resourceCacheError();

	/**
	 * One resource was already in the cache and was not downloaded again.
	 */
	public void resourceAlreadyInCache();

	/**
	 * All resources are handled.
	 */
	public void allResourcesCached();
}

package com.ixberia.rgc.android.synch;

/**
 * Is told by a DownloadQueue about the progress of its downloads.
 */
public interface DownloadQueueListener {

	/**
	 * A queued resource was found in the cache when its download was due, so it was not
	 * downloaded.
	 */
	public void queueResourceAlreadyInCache();
}

package com.ixberia.rgc.android.synch;

/**
 * Receive status of a CacheResource in a DownloadQueue: QUEUED when collected, REQESTED once its
 * download is launched, RECEIVED when it is in the cache.
 */
public enum ReceiveStatus {
	QUEUED, REQESTED, RECEIVED
}

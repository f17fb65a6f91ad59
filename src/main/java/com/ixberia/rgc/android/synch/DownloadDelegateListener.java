package com.ixberia.rgc.android.synch;

/**
 * Marks the receiver of the downloads that a DownloadQueue launches.
 */
public interface DownloadDelegateListener {
}

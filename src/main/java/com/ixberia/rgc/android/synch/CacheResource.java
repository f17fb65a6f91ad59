package com.ixberia.rgc.android.synch;

/**
 * One external resource of a DownloadQueue: its URL and its receive status.
 */
public class CacheResource {

	private String url;
	private ReceiveStatus status;

	public CacheResource(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	public ReceiveStatus getStatus() {
		return status;
	}

	public void setStatus(ReceiveStatus status) {
		this.status = status;
	}
}

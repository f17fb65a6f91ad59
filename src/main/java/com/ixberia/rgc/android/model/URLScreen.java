package com.ixberia.rgc.android.model;

/**
 * A screen that shows the resource behind a single URL.
 */
public class URLScreen extends Screen {

	private static final long serialVersionUID = -7325296618373411129L;

	protected String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

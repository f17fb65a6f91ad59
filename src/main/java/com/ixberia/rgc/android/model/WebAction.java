package com.ixberia.rgc.android.model;

/**
 * An action to open a URL in the browser.
 */
public class WebAction extends Action {

	private static final long serialVersionUID = -4433640128794580733L;

	protected String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

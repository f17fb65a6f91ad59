/*
 * Adds the link to share to the inherited title. ImageShareItem extends it.
 */
package com.ixberia.rgc.android.model;

/**
 * Shares a link.
 */
public class URLShareItem extends ShareItem {

	private static final long serialVersionUID = -2984069361850707071L;

	protected String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

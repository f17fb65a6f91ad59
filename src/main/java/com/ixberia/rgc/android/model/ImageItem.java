/*
 * Wraps one image URL as a serializable value, stored as given without any check.
 */
package com.ixberia.rgc.android.model;

import java.io.Serializable;

/**
 * An image given by its URL.
 */
public class ImageItem implements Serializable {

	private static final long serialVersionUID = -6020811466734718837L;

	protected String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}

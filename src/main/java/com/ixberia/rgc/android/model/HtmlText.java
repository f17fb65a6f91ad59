package com.ixberia.rgc.android.model;

import java.io.Serializable;

/**
 * A block of HTML text, kept as delivered.
 */
public class HtmlText implements Serializable {

	private static final long serialVersionUID = 7526045861632218330L;

	protected String value;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}

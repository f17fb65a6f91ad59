package com.ixberia.rgc.android.model;

import java.io.Serializable;

/**
 * A category of a menu screen: the key that menu items refer to and the label shown.
 */
public class CategoryDeclaration implements Serializable {

	private static final long serialVersionUID = -3323539722102287941L;

	protected String key;
	protected String label;
	protected boolean scramble;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setScramble(boolean scramble) {
		this.scramble = scramble;
	}
}

/*
 * Serializable holder for one SharePlatform key, which stays null until setKey is called.
 */
package com.ixberia.rgc.android.model;

import java.io.Serializable;

/**
 * A platform resource entry.
 * 
 */
public class Platform implements Serializable {

	private static final long serialVersionUID = 3012517172780985341L;
	
	protected SharePlatform key;

	public SharePlatform getKey() {
		return key;
	}

	public void setKey(SharePlatform key) {
		this.key = key;
	}
}

/*
 * Serializable reply holding content entries keyed by string, plus a protocol version and a
 * language.
 */
package com.ixberia.rgc.android.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SynchResp implements Serializable {

	private static final long serialVersionUID = 3808725365566030544L;
	protected Map<String, Content> contents;
	protected Float protVersion;
	private String language;
	
	public SynchResp() {
	}
	
	/**
	 * Creates the map on the first call, so the result is never null; it is the live map, so
	 * callers fill the reply by adding to it.
	 */
	public Map<String, Content> getContents() {
		if (contents == null) {
			contents = new HashMap<String, Content>();
		}
		return contents;
	}

	public Float getProtVersion() {
		return protVersion;
	}

	public void setProtVersion(Float protVersion) {
		this.protVersion = protVersion;
	}

	public String getLanguage() {
		return language;
	}

	public void setLanguage(String language) {
		this.language = language;
	}
}

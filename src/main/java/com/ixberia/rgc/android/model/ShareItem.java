package com.ixberia.rgc.android.model;

import java.io.Serializable;

/**
 * Something a share action shares; the subclasses add what is shared.
 */
public class ShareItem implements Serializable {

	private static final long serialVersionUID = 5803460181425567312L;

	protected String title;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}

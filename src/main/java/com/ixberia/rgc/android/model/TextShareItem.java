/*
 * Adds the text to share to the title inherited from ShareItem.
 */
package com.ixberia.rgc.android.model;

/**
 * Shares a text.
 */
public class TextShareItem extends ShareItem {

	private static final long serialVersionUID = 6605722012466357853L;

	protected String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}

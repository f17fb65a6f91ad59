package com.ixberia.rgc.android.model;

import java.io.Serializable;

/**
 * Base of all actions: a label and an optional image.
 */
public class Action implements Serializable {

	private static final long serialVersionUID = -2519437049390874812L;

	protected String label;
	protected ImageItem img;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public ImageItem getImg() {
		return img;
	}

	public void setImg(ImageItem img) {
		this.img = img;
	}
}

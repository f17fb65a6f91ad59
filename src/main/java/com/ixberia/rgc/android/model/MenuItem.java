package com.ixberia.rgc.android.model;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One entry of a menu screen: label, image URL, category key, the screen it leads to and free
 * properties.
 */
public class MenuItem implements Serializable {

	private static final long serialVersionUID = -8209861318565474287L;

	protected String label;
	/**
	 * URL of the item's image, or "local://" plus a drawable id or name.
	 */
	protected String img;
	protected String category;
	protected Screen target;
	protected Map<String, Object> properties;
	/**
	 * An image already in memory, shown instead of img. A Bitmap is not serializable, so it is not
	 * stored with the contents.
	 */
	protected transient Bitmap bitmapImg;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Screen getTarget() {
		return target;
	}

	public void setTarget(Screen target) {
		this.target = target;
	}

	/**
	 * Created on first access, so this never returns null.
	 */
	public Map<String, Object> getProperties() {
		if (properties == null) {
			properties = new HashMap<String, Object>();
		}
		return properties;
	}

	public Bitmap getBitmapImg() {
		return bitmapImg;
	}

	public void setBitmapImg(Bitmap bitmapImg) {
		this.bitmapImg = bitmapImg;
	}
}

package com.ixberia.rgc.android.model;

/**
 * A map image (url) with a pin at pinX/pinY, given in pixels of a 780 x 410 map.
 */
public class MapPinScreen extends URLScreen {

	private static final long serialVersionUID = 1744902217583307952L;

	protected Integer pinX;
	protected Integer pinY;

	public Integer getPinX() {
		return pinX;
	}

	public void setPinX(Integer pinX) {
		this.pinX = pinX;
	}

	public Integer getPinY() {
		return pinY;
	}

	public void setPinY(Integer pinY) {
		this.pinY = pinY;
	}
}

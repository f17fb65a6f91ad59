/*
 * Holds a latitude and longitude as plain serializable doubles. No range is checked, so any double
 * is accepted.
 */
package com.ixberia.rgc.android.model;

import java.io.Serializable;

/**
 * A geographic point in degrees.
 */
public class GeoPoint2D implements Serializable {

	private static final long serialVersionUID = -1657466170960453727L;

	protected double lat;
	protected double lon;

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}

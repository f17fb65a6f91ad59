/*
 * Stand-in for Google Maps API v1's GeoPoint (com.google.android.maps), which no registry here
 * serves. This is a stand-in: only the members the code and the overlay use.
 */
package com.google.android.maps;

/**
 * A point on the earth in microdegrees (degrees * 1E6).
 */
public class GeoPoint {

    private final int latitudeE6;
    private final int longitudeE6;

    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }

    @Override
    public String toString() {
        return latitudeE6 + "," + longitudeE6;
    }
}

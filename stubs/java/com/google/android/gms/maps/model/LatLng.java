/*
 * Stand-in for Google Maps Android API's LatLng (com.google.android.gms.maps.model), which is
 * served here only in versions that need androidx. This is a stand-in: only the members the app
 * calls.
 */
package com.google.android.gms.maps.model;

/**
 * A point on the earth in degrees.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}

/*
 * Stand-in for Google Maps Android API's MarkerOptions (com.google.android.gms.maps.model), which
 * is served here only in versions that need androidx. This is a stand-in: only the members the
 * app calls, and the getters the map reads.
 */
package com.google.android.gms.maps.model;

/**
 * What a marker is made from: GoogleMap.addMarker takes it.
 */
public final class MarkerOptions {

    private LatLng position;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}

/*
 * Stand-in for Google Maps Android API's Marker (com.google.android.gms.maps.model), which is
 * served here only in versions that need androidx. This is a stand-in: a marker GoogleMap.addMarker
 * put on the map.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;

    /**
     * Made by the map from the options given to GoogleMap.addMarker.
     */
    public Marker(MarkerOptions options) {
        this.position = options.getPosition();
        this.title = options.getTitle();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}

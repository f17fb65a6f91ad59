/*
 * Stand-in for Google Maps Android API's OnMapReadyCallback (com.google.android.gms.maps), which
 * is served here only in versions that need androidx. This is a stand-in.
 */
package com.google.android.gms.maps;

/**
 * Gets the map from SupportMapFragment.getMapAsync once it is there.
 */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}

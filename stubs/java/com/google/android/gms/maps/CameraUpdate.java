/*
 * Stand-in for Google Maps Android API's CameraUpdate (com.google.android.gms.maps), which is
 * served here only in versions that need androidx. This is a stand-in: a camera move made by
 * CameraUpdateFactory and carried out by GoogleMap.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    /** Centre and zoom, or null when the move fits bounds. */
    final LatLng target;
    final float zoom;
    /** Bounds to fit into the map less padding, or null. */
    final LatLngBounds bounds;
    final int padding;

    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }
}

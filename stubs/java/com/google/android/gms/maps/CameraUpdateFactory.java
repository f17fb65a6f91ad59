/*
 * Stand-in for Google Maps Android API's CameraUpdateFactory (com.google.android.gms.maps), which
 * is served here only in versions that need androidx. This is a stand-in: only the members the app
 * calls.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    /**
     * Centres the map on the point at the given zoom level (0 shows the whole world in 256 dp).
     */
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null, 0);
    }

    /**
     * Centres the map on the bounds at the highest zoom at which they fit into the map less the
     * padding (px) on every side. The map must be laid out when this update is carried out.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, 0, bounds, padding);
    }
}

package com.ixberia.rgc.android.components;

import com.ixberia.rgc.android.model.POIScreen;

/**
 * Told by POIOverlay when a POI's marker is tapped on the map.
 */
public interface POIOverlayOnTabListener {

    void onPoiTap(POIScreen.Poi poi);
}

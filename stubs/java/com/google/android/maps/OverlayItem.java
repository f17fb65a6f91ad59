/*
 * Stand-in for Google Maps API v1's OverlayItem (com.google.android.maps), which no registry here
 * serves. This is a stand-in: only the members the code and ItemizedOverlay use.
 */
package com.google.android.maps;

import android.graphics.drawable.Drawable;

/**
 * One item of an ItemizedOverlay: a point with a title (the snippet is not shown).
 */
public class OverlayItem {

    private final GeoPoint point;
    private final String title;

    public OverlayItem(GeoPoint point, String title, String snippet) {
        this.point = point;
        this.title = title;
    }

    public GeoPoint getPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The item's own marker for the given state bits; null means the overlay's default marker.
     * Subclasses give their own.
     */
    public Drawable getMarker(int stateBitset) {
        return null;
    }
}

/*
 * Stand-in for Google Maps API v1's MapView (com.google.android.maps), which no registry here
 * serves. This is a stand-in: a plain view without tiles that shows the whole world across its
 * width (Web Mercator), so that an ItemizedOverlay can draw its items on it.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Screen position (px) of the point: longitude -180..180 across the width, the square world
     * centred vertically.
     */
    void toPixels(GeoPoint point, Point out) {
        double world = getWidth();
        double x = (point.getLongitudeE6() / 1E6 + 180) / 360;
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(point.getLatitudeE6() / 1E6))));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        out.x = (int) Math.round(x * world);
        out.y = (int) Math.round((y - 0.5) * world + getHeight() / 2.0);
    }
}

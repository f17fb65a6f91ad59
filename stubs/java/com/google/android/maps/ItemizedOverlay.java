/*
 * Stand-in for Google Maps API v1's ItemizedOverlay (com.google.android.maps), which no registry
 * here serves. This is a stand-in: only the members POIOverlay uses. It holds the items made by
 * createItem and draws their markers on a MapView.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

public abstract class ItemizedOverlay<Item extends OverlayItem> {

    private final Drawable defaultMarker;
    private final List<Item> items = new ArrayList<Item>();

    /**
     * @param defaultMarker drawn for items without their own marker; its bounds place it
     *                      relative to the item's point (see boundCenterBottom)
     */
    public ItemizedOverlay(Drawable defaultMarker) {
        this.defaultMarker = defaultMarker;
    }

    /**
     * Sets the drawable's bounds so that its bottom centre is at (0, 0), the item's point.
     */
    protected static Drawable boundCenterBottom(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        drawable.setBounds(-w / 2, -h, w - w / 2, 0);
        return drawable;
    }

    protected abstract Item createItem(int i);

    public abstract int size();

    /**
     * Makes the items anew: createItem for every index from 0 to size() - 1.
     */
    protected final void populate() {
        items.clear();
        int size = size();
        for (int i = 0; i < size; i++) {
            items.add(createItem(i));
        }
    }

    /**
     * Called when the item with this index was tapped; true means handled.
     */
    protected boolean onTap(int index) {
        return false;
    }

    /**
     * Draws each item's marker (or the default marker) at its point. Markers have no shadow, so
     * the shadow pass draws nothing.
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        Point point = new Point();
        for (Item item : items) {
            Drawable marker = item.getMarker(0);
            if (marker == null) {
                marker = defaultMarker;
            }
            if (marker == null) {
                continue;
            }
            mapView.toPixels(item.getPoint(), point);
            canvas.save();
            canvas.translate(point.x, point.y);
            marker.draw(canvas);
            canvas.restore();
        }
    }
}

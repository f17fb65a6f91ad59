/*
 * Map overlay that turns each Poi into a POIOverlayItem and reports taps to a listener with the
 * matching Poi. size, createItem and onTap all index the same poiList, so a position in the
 * overlay always corresponds to the same position in the list. populate() is called at the end of
 * the constructor, after the list, layout and context are set, because createItem needs all three.
 */
package com.ixberia.rgc.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.ixberia.rgc.android.model.POIScreen;

import java.util.LinkedList;
import java.util.List;

/**
 * An overlay for maps that supports showing overlay entities with custom graphics on the
 * map.
 */
public class POIOverlay extends ItemizedOverlay<OverlayItem> {

    private Context context;

    private List<POIScreen.Poi> poiList;

    private LinearLayout markerLayout;

    private POIOverlayOnTabListener listener;

    /**
     * Every item built by createItem is appended here in creation order.
     */
    private List<POIOverlayItem> overlayItems = new LinkedList<POIOverlayItem>();

    public POIOverlay(Context context, Drawable marker, List<POIScreen.Poi> poiList,
                      POIOverlayOnTabListener listener,
                      LinearLayout layout) {
        // boundCenterBottom anchors the default marker's bottom centre on the map point.
        super(boundCenterBottom(marker));

        this.poiList = poiList;
        this.listener = listener;
        this.markerLayout = layout;
        this.context = context;
        // call populate - this method eventually calls createItem for each
        // item in the poiList
        populate();
    }

    @Override
    protected POIOverlayItem createItem(int i) {
        // Each item gets the same shared marker layout, which it renders into its own bitmap.
        POIOverlayItem item = new POIOverlayItem(context, poiList.get(i), markerLayout);
        // keep track of the created items
        overlayItems.add(item);
        return item;
    }

    @Override
    public int size() {
        return poiList.size();
    }

    @Override
    protected boolean onTap(int index) {
        // Returning true marks the tap as handled after the listener has received the Poi.
        listener.onPoiTap(poiList.get(index));
        return true;
    }

    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        // The shadow flag is ignored: both drawing passes draw the items with shadow false.
        super.draw(canvas, mapView, false);
    }
}

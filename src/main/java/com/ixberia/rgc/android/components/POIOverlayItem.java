/*
 * Map item whose marker image is rendered from a layout: the truncated title and thumbnail are put
 * into the layout, its background is chosen, then it is measured, laid out and its drawing cache
 * copied into a bitmap. The constructor does this once and wraps the result in a
 * StateListDrawable, which getMarker then sets to the requested state and positions above the
 * point. POIOverlay passes the same layout to every item, so each item rewrites the layout's views
 * and copies the bitmap at once, before the next item changes them. With no layout there is no
 * marker, and getMarker returns null.
 */
package com.ixberia.rgc.android.components;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.OverlayItem;
import com.ixberia.rgc.android.R;
import com.ixberia.rgc.android.helpers.BitmapHelper;
import com.ixberia.rgc.android.model.POIScreen;

import java.lang.ref.WeakReference;

public class POIOverlayItem extends OverlayItem {

    private static final int MARKER_DRAWABLE_UNVIEWED = R.drawable.bubble_lo;
    private static final int MARKER_DRAWABLE_SELECTED = R.drawable.bubble_hi;


    // instance variables
    private StateListDrawable marker = null;
    private LinearLayout markerLayout;
    private String title;
    private String thumbPath;
    private Context context;

    public POIOverlayItem(Context ctx, POIScreen.Poi poi, LinearLayout layout) {
        // GeoPoint takes microdegrees, so a latitude of 40.4168 becomes 40416800; the cast
        // truncates any further fraction.
        super(new GeoPoint((int) (poi.getLat() * 1E6), (int) (poi.getLon() * 1E6)), poi.getTitle(), poi.getSubtitle());
        this.markerLayout = layout;
        this.title = poi.getTitle();
        this.thumbPath = poi.getThumb();
        this.context = ctx;
        marker = generateStateListDrawable();
    }

    public Drawable generateMarker(boolean selected) {
        Boolean shouldBeGeneratedMarker = (markerLayout != null);

        if (shouldBeGeneratedMarker) {
            // title
            TextView markerTextView;
            final int maxTitleNumberChars = 9;

            markerTextView = (TextView) markerLayout.findViewById(R.id.text);
            // Titles of nine or more characters are cut to nine and get "..." appended, so a title
            // of exactly nine characters still gains the ellipsis.
            if (this.title.length() >= maxTitleNumberChars) {
                markerTextView.setText(this.title.substring(0, maxTitleNumberChars) + "...");
            } else {
                markerTextView.setText(this.title);
            }

            // thumb
            final ImageView markerThumbView = ((ImageView) markerLayout.findViewById(R.id.thumb));
            // The context is cast to Application, so the item must be built with the application
            // context or this throws ClassCastException.
            Bitmap thumbBitmap = BitmapHelper.loadIcon(this.thumbPath, (Application) context);
            markerThumbView.setImageBitmap(thumbBitmap);

            // background
            if (selected) {
                markerLayout.setBackgroundResource(MARKER_DRAWABLE_SELECTED);
            } else {
                markerLayout.setBackgroundResource(MARKER_DRAWABLE_UNVIEWED);
            }

            // re-size the layout
            markerLayout.setDrawingCacheEnabled(true);
            // UNSPECIFIED lets the layout take its natural size, and layout() at the origin
            // applies that size so the drawing cache has something to capture.
            markerLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
                    .makeMeasureSpec(
                            0, View.MeasureSpec.UNSPECIFIED));
            markerLayout.layout(0, 0, markerLayout.getMeasuredWidth(),
                    markerLayout.getMeasuredHeight());
            markerLayout.buildDrawingCache(true);

            // generate the image
            if (markerLayout.getDrawingCache() != null) {
                // createBitmap copies the cache, so the bitmap survives disabling the cache on the
                // next line, which discards the cached image.
                WeakReference bitmap = new WeakReference(
                        Bitmap.createBitmap(markerLayout.getDrawingCache()));

                markerLayout.setDrawingCacheEnabled(false);
                return new BitmapDrawable((Bitmap) (bitmap.get()));
            }
            // When no drawing cache was produced the method falls through to return null and
            // leaves drawing cache enabled.
            Log.d("CustomMapMarkers", "Item * generateMarker *** getDrawingCache is null");
        }
        Log.d("CustomMapMarkers", "Item * generateMarker *** returning null");
        return null;
    }


    /**
     * Sets the state of a StateListDrawable.
     *
     * @param drawable The StateListDrawable to update.
     * @param stateBitset A bitmask indicating which states are active. Bit 0x1 means
     * "pressed", bit 0x2 means "selected", and bit 0x4 means "focused". If none of these
     * bits are set, the default state (no bits set) is used.
     */
    public static void setState(Drawable drawable, int stateBitset) {
        // The array is always length three; unused slots stay 0, so bitset 0x3 yields
        // {state_pressed, state_selected, 0}.
        int[] states = new int[3];
        int addIndex = 0;
        if ((stateBitset & 0x1) > 0) {
            states[addIndex++] = android.R.attr.state_pressed;
        }
        if ((stateBitset & 0x2) > 0) {
            states[addIndex++] = android.R.attr.state_selected;
        }
        if ((stateBitset & 0x4) > 0) {
            states[addIndex++] = android.R.attr.state_focused;
        }
        drawable.setState(states);
    }

    @Override
    public StateListDrawable getMarker(int stateBitset) {
        if (marker == null) {
            return null;
        }

        setState(marker, stateBitset);

        // Bounds centre the marker horizontally with its bottom on the point: a 60 by 40 marker
        // gets (-30, -40, 30, 0).
        marker.setBounds(-marker.getIntrinsicWidth() / 2, -marker.getIntrinsicHeight(),
                marker.getIntrinsicWidth() / 2,
                0);
        return marker;
    }

    public Drawable getDefaultMarker() {
        // Rebuilds the marker when none exists, which repeats the layout rendering.
        if (marker == null) {
            marker = generateStateListDrawable();
        }
        return marker;
    }

    private StateListDrawable generateStateListDrawable() {
        StateListDrawable states = new StateListDrawable();

        // The empty state set matches every state, so all state bit combinations show this
        // unselected image.
        states.addState(new int[]{}, generateMarker(false));

        return states;
    }
}

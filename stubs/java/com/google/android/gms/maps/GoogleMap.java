/*
 * Stand-in for Google Maps Android API's GoogleMap (com.google.android.gms.maps), which is served
 * here only in versions that need androidx. This is a stand-in: a plain map without tiles that
 * keeps and shows what the app puts on it. Markers are drawn as views at their Web Mercator
 * position for the camera; a tap on a marker opens its info window (through the
 * InfoWindowAdapter), a tap on the info window goes to the OnInfoWindowClickListener. Only the
 * members the app calls.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    /**
     * Makes the info window of a marker. getInfoWindow gives the whole window; when it gives
     * null, getInfoContents gives the contents of the default window frame.
     */
    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    /** Width of the whole world at zoom 0, in dp. */
    private static final float WORLD_DP = 256f;

    /** The view SupportMapFragment shows. */
    final MapLayout view;

    private final float density;
    private LatLng target = new LatLng(0, 0);
    private float zoom = MIN_ZOOM;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener onInfoWindowClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private boolean loaded;

    GoogleMap(Context context) {
        density = context.getResources().getDisplayMetrics().density;
        view = new MapLayout(context);
    }

    /**
     * Puts a marker on the map; tapping it opens its info window.
     */
    public Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker(options);
        ImageView markerView = new ImageView(view.getContext());
        if (options.getIcon() != null) {
            markerView.setImageBitmap(options.getIcon().getBitmap());
        }
        markerView.setContentDescription(marker.getTitle());
        markerView.setTag(marker);
        markerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInfoWindow(marker);
            }
        });
        view.addView(markerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return marker;
    }

    /**
     * Moves the camera at once.
     *
     * @throws IllegalStateException for a bounds update while the map has no size yet
     */
    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            fitBounds(update.bounds, update.padding);
        } else {
            target = update.target;
            zoom = clampZoom(update.zoom);
        }
        view.requestLayout();
    }

    /**
     * The plain map has no animation: the camera goes to the end of the move at once.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Keeps whether the my-location layer is on; the plain map has no location to show.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        onInfoWindowClickListener = listener;
    }

    /**
     * The callback runs once the map has been laid out (at once, posted, if it already was).
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        onMapLoadedCallback = callback;
        if (loaded) {
            postLoaded();
        }
    }

    private void postLoaded() {
        final OnMapLoadedCallback callback = onMapLoadedCallback;
        if (callback != null) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    private void fitBounds(LatLngBounds bounds, int padding) {
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("The map has no size yet; bounds can only be fitted once it is laid out");
        }
        double west = x(bounds.southwest.longitude);
        double east = x(bounds.northeast.longitude);
        double north = y(bounds.northeast.latitude);
        double south = y(bounds.southwest.latitude);
        double width = Math.max(1, view.getWidth() - 2 * padding);
        double height = Math.max(1, view.getHeight() - 2 * padding);
        double zoomX = east > west ? log2(width / ((east - west) * WORLD_DP * density)) : MAX_ZOOM;
        double zoomY = south > north ? log2(height / ((south - north) * WORLD_DP * density)) : MAX_ZOOM;
        zoom = clampZoom((float) Math.min(zoomX, zoomY));
        target = new LatLng(latitude((north + south) / 2), bounds.getCenter().longitude);
    }

    private static float clampZoom(float z) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, z));
    }

    private static double log2(double v) {
        return Math.log(v) / Math.log(2);
    }

    /** Web Mercator x of a longitude, 0..1 from west to east. */
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web Mercator y of a latitude, 0..1 from north to south. */
    private static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latitude(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
    }

    /** Screen position (px) of a point for the current camera. */
    private float[] toScreen(LatLng point) {
        double world = WORLD_DP * density * Math.pow(2, zoom);
        return new float[] {
                (float) ((x(point.longitude) - x(target.longitude)) * world + view.getWidth() / 2.0),
                (float) ((y(point.latitude) - y(target.latitude)) * world + view.getHeight() / 2.0) };
    }

    private void showInfoWindow(final Marker marker) {
        view.hideInfoWindow();
        View window = infoWindowAdapter != null ? infoWindowAdapter.getInfoWindow(marker) : null;
        if (window == null) {
            View contents = infoWindowAdapter != null ? infoWindowAdapter.getInfoContents(marker) : null;
            if (contents == null && marker.getTitle() != null) {
                TextView title = new TextView(view.getContext());
                title.setText(marker.getTitle());
                title.setTextColor(Color.BLACK);
                contents = title;
            }
            if (contents == null) {
                return;
            }
            FrameLayout frame = new FrameLayout(view.getContext());
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setStroke(Math.round(density), Color.GRAY);
            background.setCornerRadius(4 * density);
            frame.setBackground(background);
            int pad = Math.round(8 * density);
            frame.setPadding(pad, pad, pad, pad);
            frame.addView(contents);
            window = frame;
        }
        window.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onInfoWindowClickListener != null) {
                    onInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.showInfoWindow(window, marker);
    }

    /**
     * The map's view: marker views stand with their bottom centre on their position, the info
     * window stands above its marker. A tap on the map closes the info window.
     */
    final class MapLayout extends FrameLayout {
        private View infoWindow;
        private Marker infoWindowMarker;

        MapLayout(Context context) {
            super(context);
            setBackgroundColor(0xFFE8E4DC);
            setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideInfoWindow();
                }
            });
        }

        void showInfoWindow(View window, Marker marker) {
            infoWindow = window;
            infoWindowMarker = marker;
            addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        void hideInfoWindow() {
            if (infoWindow != null) {
                removeView(infoWindow);
                infoWindow = null;
                infoWindowMarker = null;
            }
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            int markerHeight = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child.getTag() instanceof Marker) {
                    Marker marker = (Marker) child.getTag();
                    placeAbove(child, toScreen(marker.getPosition()), 0);
                    if (marker == infoWindowMarker) {
                        markerHeight = child.getMeasuredHeight();
                    }
                }
            }
            if (infoWindow != null) {
                placeAbove(infoWindow, toScreen(infoWindowMarker.getPosition()), markerHeight);
            }
            if (!loaded && getWidth() > 0 && getHeight() > 0) {
                loaded = true;
                postLoaded();
            }
        }

        /** Lays the child out with its bottom centre the given distance above the point. */
        private void placeAbove(View child, float[] point, int gap) {
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            int l = Math.round(point[0] - w / 2f);
            int b = Math.round(point[1]) - gap;
            child.layout(l, b - h, l + w, b);
        }
    }
}

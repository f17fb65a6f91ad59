/*
 * Stand-in for Google Maps Android API's BitmapDescriptor (com.google.android.gms.maps.model),
 * which is served here only in versions that need androidx. This is a stand-in: the image of a
 * marker, made by BitmapDescriptorFactory.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * The marker image; the map draws it with its bottom centre on the marker's position.
     */
    public Bitmap getBitmap() {
        return bitmap;
    }
}

package com.ixberia.rgc.android.immo;

import android.graphics.Bitmap;
import android.view.View;

/**
 * One entry of an ImageLoaderTask batch: the image URL, the view whose background gets the image
 * (may be null), whether the image is stretched to the screen width, and the loaded bitmap.
 */
public class ImageLoaderTaskData {

    private String url;
    private View view;
    private boolean scale;
    private Bitmap bitmap;

    public ImageLoaderTaskData(String url, View view, boolean scale) {
        this.url = url;
        this.view = view;
        this.scale = scale;
    }

    public String getUrl() {
        return url;
    }

    public View getView() {
        return view;
    }

    /**
     * @return true if the image is to be stretched to the screen width.
     */
    public boolean scale() {
        return scale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}

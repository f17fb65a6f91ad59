package com.ixberia.rgc.android.helpers;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.ixberia.rgc.android.immo.ImageLoaderTask;
import com.ixberia.rgc.android.synch.ExternalResources;

import java.io.File;

/**
 * Laden und Skalieren von Bitmaps. Sampled decoding reads the image size first and decodes with
 * the largest power-of-two sample size that keeps the image at least as large as requested; a
 * requested size of -1 does not limit that side.
 */
public final class BitmapHelper {

    private static final String LOG_TAG = "BitmapHelper";

    /** Size of list icons in dp */
    private static final int ICON_SIZE_DP = 48;

    private BitmapHelper() {
    }

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * @return the cached image of the URL, sampled for the size, or null if it is not cached
     */
    public static Bitmap decodeSampledBitmapFromCache(String url, int reqHeight, int reqWidth) {
        File file = ExternalResources.getInstance().filePathForCachedFile(url, null);
        if (file == null) {
            return null;
        }
        return decodeSampledBitmapFromFile(file.getAbsolutePath(), reqWidth, reqHeight);
    }

    /**
     * @return the cached image of the URL or, for a "local://&lt;resource id&gt;" URL, the
     *         resource, sampled for the size; null if neither exists
     */
    public static Bitmap decodeSampleBitmapFromCacheOrResource(Resources res, String url, int reqWidth, int reqHeight) {
        Bitmap bitmap = decodeSampledBitmapFromCache(url, reqHeight, reqWidth);
        if (bitmap == null) {
            int resId = ExternalResources.getInstance().getResourceForUrl(url);
            if (resId != 0) {
                bitmap = decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight);
            }
        }
        return bitmap;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    private static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Example: 2000x1000 for width 480 and height -1 gives 2 (1000 px wide is >= 480, 500
            // px would not be).
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Decodes an image file, reduced by the sample size (2 gives half width and height).
     */
    public static Bitmap loadBitmapFromFile(String path, int sampleSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * @return the cached image of the URL scaled to icon size, or null if it is not cached
     */
    public static Bitmap loadIcon(String url, Application application) {
        Drawable d = ExternalResources.getInstance().drawableFromCache(url, application);
        if (d == null) {
            return null;
        }
        return scaleImageToIconSize(ImageLoaderTask.drawableToBitmap(d));
    }

    /**
     * Scales the image, keeping its aspect ratio, so that it fits into a square of the list icon
     * size (48 dp).
     */
    public static Bitmap scaleImageToIconSize(Bitmap image) {
        int iconSize = Math.round(ICON_SIZE_DP * Resources.getSystem().getDisplayMetrics().density);
        float scale = iconSize / (float) Math.max(image.getWidth(), image.getHeight());
        int width = Math.max(1, Math.round(image.getWidth() * scale));
        int height = Math.max(1, Math.round(image.getHeight() * scale));
        return Bitmap.createScaledBitmap(image, width, height, true);
    }

    /**
     * Crops the centre square of the image and scales it to size x size.
     */
    public static Bitmap scaleBitmapSquare(Bitmap image, int size) {
        int side = Math.min(image.getWidth(), image.getHeight());
        Bitmap square = Bitmap.createBitmap(image, (image.getWidth() - side) / 2,
                (image.getHeight() - side) / 2, side, side);
        return Bitmap.createScaledBitmap(square, size, size, true);
    }

    /**
     * Scales the image to the given width, keeping its aspect ratio.
     *
     * @return the scaled image or null, if scaling failed
     */
    public static Bitmap stretchBitmapToScreenWidth(Bitmap bm, int screenWidth) {
        try {
            int height = Math.round(bm.getHeight() * (screenWidth / (float) bm.getWidth()));
            return Bitmap.createScaledBitmap(bm, screenWidth, height, true);
        } catch (Exception e) {
            Log.w(LOG_TAG, "Could not stretch bitmap", e);
        } catch (OutOfMemoryError e) {
            Log.w(LOG_TAG, "Could not stretch bitmap", e);
        }
        return null;
    }

    /**
     * @see ImageLoaderTask#scaledBitmapFromDrawable(Drawable, Activity)
     */
    public static Bitmap stretchToScreenWidth(Drawable d, Activity activity) {
        return ImageLoaderTask.scaledBitmapFromDrawable(d, activity);
    }

    /**
     * @return a copy of the base image with the overlay drawn at left/top
     */
    public static Bitmap mergeBitmaps(Bitmap base, Bitmap overlay, float left, float top) {
        Bitmap merged = base.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(merged);
        canvas.drawBitmap(overlay, left, top, null);
        return merged;
    }
}

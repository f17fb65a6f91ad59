/*
 * Stand-in for ImageViewTouch (it.sephiroth.android.library.imagezoom); no served version has
 * setImageBitmapReset or a public zoomTo(float, float, float, float). This is a stand-in: only the
 * members the app calls. The image is fitted into the view (after the given rotation) and zoomed
 * on top of that fit; the user zooms with a double tap (in, and back out) or a pinch.
 */
package it.sephiroth.android.library.imagezoom;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

public class ImageViewTouch extends ImageView {

    /** Rotates the bitmap and fits it, centred, into the view. */
    private final Matrix baseMatrix = new Matrix();
    /** The zoom on top of the fit. */
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();

    private Bitmap bitmap;
    private int rotation;
    private float zoom = 1f;
    private ValueAnimator zoomAnimator;
    /** zoomTo arguments that wait for the first layout. */
    private float[] pendingZoom;

    public ImageViewTouch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        doubleTap = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                setZoom(zoom > 1f ? 1f : DOUBLE_TAP_ZOOM, e.getX(), e.getY());
                return true;
            }
        });
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor()));
                setZoom(scale, detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    private static final float DOUBLE_TAP_ZOOM = 3f;
    private static final float MAX_ZOOM = 4f;
    private final GestureDetector doubleTap;
    private final ScaleGestureDetector pinch;

    /** Any image set the plain way (a bitmap or bitmap drawable) is fitted, unzoomed. */
    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != bitmap) {
            setImageBitmapReset(((BitmapDrawable) drawable).getBitmap(), 0, true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        pinch.onTouchEvent(event);
        doubleTap.onTouchEvent(event);
        super.onTouchEvent(event);
        return true;
    }

    /** The zoom on top of the fitted image (1 = fitted). */
    public float getScale() {
        return zoom;
    }

    /**
     * Shows the bitmap rotated by the given degrees and fitted into the view.
     *
     * @param reset true drops the current zoom; false keeps it
     */
    public void setImageBitmapReset(Bitmap bitmap, int rotation, boolean reset) {
        this.bitmap = bitmap;
        this.rotation = rotation;
        super.setImageBitmap(bitmap);
        if (reset) {
            if (zoomAnimator != null) {
                zoomAnimator.cancel();
            }
            pendingZoom = null;
            zoom = 1f;
            zoomMatrix.reset();
        }
        updateBaseMatrix();
        applyMatrix();
    }

    /**
     * Zooms to the scale (1 = the fitted image) around the point (centerX, centerY) of the bitmap,
     * animated over durationMs. The point stays where it is on the screen, as far as the image
     * still covers the view. Before the view is laid out, the zoom waits for its layout.
     */
    public void zoomTo(float scale, float centerX, float centerY, float durationMs) {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            pendingZoom = new float[] { scale, centerX, centerY, durationMs };
            return;
        }
        pendingZoom = null;
        float[] pivot = { centerX, centerY };
        baseMatrix.mapPoints(pivot);
        final float px = pivot[0];
        final float py = pivot[1];
        if (zoomAnimator != null) {
            zoomAnimator.cancel();
        }
        if (durationMs <= 0) {
            setZoom(scale, px, py);
            return;
        }
        zoomAnimator = ValueAnimator.ofFloat(zoom, scale);
        zoomAnimator.setDuration((long) durationMs);
        zoomAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoom((Float) animation.getAnimatedValue(), px, py);
            }
        });
        zoomAnimator.start();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && bitmap != null) {
            updateBaseMatrix();
            applyMatrix();
        }
        if (pendingZoom != null && bitmap != null && getWidth() > 0 && getHeight() > 0) {
            float[] z = pendingZoom;
            zoomTo(z[0], z[1], z[2], z[3]);
        }
    }

    private void setZoom(float scale, float px, float py) {
        zoom = scale;
        zoomMatrix.setScale(scale, scale, px, py);
        applyMatrix();
    }

    private void updateBaseMatrix() {
        baseMatrix.reset();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (bitmap == null || width <= 0 || height <= 0) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        baseMatrix.setRotate(rotation, image.centerX(), image.centerY());
        baseMatrix.mapRect(image);
        Matrix fit = new Matrix();
        fit.setRectToRect(image, new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
        baseMatrix.postConcat(fit);
    }

    /**
     * Shows base and zoom together; where the zoomed image is larger than the view it is moved so
     * that no empty edge shows, where it is smaller it is centred.
     */
    private void applyMatrix() {
        if (bitmap == null) {
            return;
        }
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(zoomMatrix);
        RectF r = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        displayMatrix.mapRect(r);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        float dx = shift(r.left, r.right, width);
        float dy = shift(r.top, r.bottom, height);
        zoomMatrix.postTranslate(dx, dy);
        displayMatrix.postTranslate(dx, dy);
        setImageMatrix(displayMatrix);
    }

    private static float shift(float start, float end, int size) {
        if (end - start <= size) {
            return (size - (end - start)) / 2 - start;
        }
        if (start > 0) {
            return -start;
        }
        if (end < size) {
            return size - end;
        }
        return 0;
    }
}

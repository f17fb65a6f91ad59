/*
 * Stand-in for Google Maps Android API's BitmapDescriptorFactory
 * (com.google.android.gms.maps.model), which is served here only in versions that need androidx.
 * This is a stand-in: only the member the app calls (defaultMarker with a hue).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

public final class BitmapDescriptorFactory {

    private static final int PIN_WIDTH = 36;
    private static final int PIN_HEIGHT = 54;

    private BitmapDescriptorFactory() {
    }

    /**
     * A pin (round head, point at the bottom centre) filled with the given hue.
     *
     * @param hue colour hue from 0 up to 360
     */
    public static BitmapDescriptor defaultMarker(float hue) {
        Bitmap bitmap = Bitmap.createBitmap(PIN_WIDTH, PIN_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        float r = PIN_WIDTH / 2f - 1;
        float cx = PIN_WIDTH / 2f;

        Path pin = new Path();
        pin.addArc(new RectF(cx - r, 1, cx + r, 1 + 2 * r), 150, 240);
        pin.lineTo(cx, PIN_HEIGHT - 1);
        pin.close();

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.HSVToColor(new float[] { hue, 0.85f, 0.95f }));
        canvas.drawPath(pin, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1.5f);
        paint.setColor(Color.HSVToColor(new float[] { hue, 1f, 0.5f }));
        canvas.drawPath(pin, paint);

        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(cx, 1 + r, r / 3, paint);
        return new BitmapDescriptor(bitmap);
    }
}

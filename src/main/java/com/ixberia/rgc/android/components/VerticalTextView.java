/*
 * Draws text turned a quarter turn: measuring and framing swap width and height so the text lays
 * out horizontally, and draw rotates the canvas into the upright box. Bottom gravity reads
 * bottom-to-top, else top-down.
 */
package com.ixberia.rgc.android.components;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Region;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

public class VerticalTextView extends AppCompatTextView {

    final boolean topDown;

    public VerticalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        final int gravity = getGravity();
        // Bottom vertical gravity becomes top, keeping the horizontal part; the bottom request
        // survives only as topDown=false, which selects the -90 degree rotation in draw.
        if (Gravity.isVertical(gravity) && (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) {
            setGravity((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) | Gravity.TOP);
            topDown = false;
        } else
            topDown = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Swaps the frame back to text orientation: a parent frame 0,0,40,100 is stored as
        // 0,0,100,40.
        return super.setFrame(l, t, l + (b - t), t + (r - l));
    }

    @Override
    public void draw(Canvas canvas) {
        if (topDown) {
            canvas.translate(getHeight(), 0);
            canvas.rotate(90);
        } else {
            canvas.translate(0, getWidth());
            canvas.rotate(-90);
        }

        canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);

        super.draw(canvas);
    }

}

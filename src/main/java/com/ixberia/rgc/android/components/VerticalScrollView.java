/*
 * Scroll view that takes over a touch gesture only when ScrollView's own interception logic agrees
 * and a gesture detector sees the drag as more vertical than horizontal, so horizontal drags are
 * left to child views.
 */
package com.ixberia.rgc.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class VerticalScrollView extends ScrollView {

    private GestureDetector mGestureDetector;

    View.OnTouchListener mGestureListener;

    public VerticalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Create the Y scroll detector.
        mGestureDetector = new GestureDetector(context, new YScrollDetector());
        // A fading edge length of zero turns off the fade at the top and bottom edges.
        setFadingEdgeLength(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Get a scroll condition from a ScrollDetector.
        return super.onInterceptTouchEvent(ev) && mGestureDetector.onTouchEvent(ev);
    }

    class YScrollDetector extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float
                distanceY) {

            // Equal distances count as horizontal: distanceX 5 and distanceY 5 return false.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {
                return true;// scrollY is greater
            }
            return false;
        }
    }
}

package com.ixberia.rgc.android.lawine;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Translates a Fling-Gesture into a Left-To-Right or Right-To-Left Motion.
 */
public class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;

	private Callback callback;

	/**
	 * Creates a FlingGestureListener without any click/touch related listener
	 * set.
	 * 
	 * @param callback
	 *            the callback, not null
	 */
	protected FlingGestureListener(Callback callback) {
		this.callback = callback;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// Flings drifting more than 250 px vertically are ignored. Otherwise horizontal travel
		// over 120 px, at more than 200 px/s, fires the callback, and the sign of the travel picks
		// the direction.
		if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH) {
			return false;
		} else if ((e1.getX() - e2.getX()) > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			callback.onRightToLeftGestureDetected();
		} else if ((e2.getX() - e1.getX()) > SWIPE_MIN_DISTANCE
				&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
			callback.onLeftToRightGestureDetected();
		}

		return super.onFling(e1, e2, velocityX, velocityY);
	}

	/**
	 * GestureDetector only reports a fling after onDown returns true; returning false would drop
	 * the gesture.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * A callback which notifies about two actions: left to right and right to
	 * left.
	 */
	public static interface Callback {

		void onLeftToRightGestureDetected();

		void onRightToLeftGestureDetected();
	}
}

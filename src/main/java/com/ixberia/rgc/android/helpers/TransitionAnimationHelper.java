/*
 * Builds horizontal slide animations for switching views. Each public factory only picks a start
 * and end offset, and slide turns them into an accelerating translation lasting
 * RGCApplication.TRANSITION_DURATION milliseconds.
 */
package com.ixberia.rgc.android.helpers;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.ixberia.rgc.android.RGCApplication;

/**
 * Slide-Animationen für den Wechsel zwischen Views, jeweils RGCApplication.TRANSITION_DURATION
 * Millisekunden lang.
 */
public final class TransitionAnimationHelper {

    private TransitionAnimationHelper() {
    }

    public static Animation inFromRightAnimation() {
        // Starts one parent width to the right (1.0) and ends in place (0.0). Like
        // outToLeftAnimation, it moves content leftward, so the two run together.
        return slide(1.0f, 0.0f);
    }

    public static Animation outToLeftAnimation() {
        return slide(0.0f, -1.0f);
    }

    public static Animation inFromLeftAnimation() {
        // Starts one parent width to the left (-1.0). Like outToRightAnimation, it moves content
        // rightward.
        return slide(-1.0f, 0.0f);
    }

    public static Animation outToRightAnimation() {
        return slide(0.0f, 1.0f);
    }

    /**
     * Horizontal slide; the x values are fractions of the parent's width.
     */
    private static Animation slide(float fromX, float toX) {
        // Both y values are 0, so only x moves. With RELATIVE_TO_PARENT, 1.0 means one full parent
        // width.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f);
        animation.setDuration(RGCApplication.TRANSITION_DURATION);
        // Starts slowly and speeds up toward the end.
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }
}

/*
 * Loads an animation resource with the given context and sets it on a view group as its animation.
 */
package com.ixberia.rgc.android.quiz;

import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

public class AnimationUtil {

    public static void setAnimation(ViewGroup group, Context context, int animationResource) {
        group.setAnimation(AnimationUtils.loadAnimation(context, animationResource));
    }

}

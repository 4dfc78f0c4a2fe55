/*
 * Plays a brief vertical shake on a view by animating translationY through fixed keyframes over
 * 250 ms, ending back at 0 offset.
 */
package com.calranor.vvm.utils;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimationUtils {

    private AnimationUtils() {
    }

    public static void animateJump(View view) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationY", -10, -5, 0, 5, 10, 5, 0, -5, -10, -5, 0);
        animator.setDuration(250);
        animator.start();
    }
}

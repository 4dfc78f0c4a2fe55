/*
 * Replaces the duration of every startScroll call with a fixed 500 milliseconds, whether the
 * caller passed a duration or relied on the default, so every scroll run through this scroller
 * takes the same time whatever its distance.
 */
package com.calranor.dashboard.views;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class SlowScroller extends Scroller {

    /**
     * Fixed duration in milliseconds; nothing in the class changes it after construction.
     */
    private int mDuration = 500;

    public SlowScroller(Context context) {
        super(context);
    }

    public SlowScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public SlowScroller(Context context, Interpolator interpolator, boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int setDuration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}

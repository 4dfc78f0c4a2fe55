package com.calranor.switchboard.utils.views;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ExpandHeightAnimation extends Animation {

    View view;
    int targetHeight = 0, initialHeight;

    public ExpandHeightAnimation(View view, int targetHeight, int initialHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        this.initialHeight = initialHeight;
    }

    /**
     * Each frame sets the height from the start height plus or minus the difference to
     * targetHeight scaled by progress, so targetHeight is the end height.
     */
    protected void applyTransformation(float interpolatedTime, Transformation t) {

        // The direction is picked by comparing the two heights. For example, initial 300 and
        // target 100 shrinks to 100 at the end.
        if (initialHeight > targetHeight) {
            int newHeight = initialHeight - (int) ((initialHeight - targetHeight) * interpolatedTime);
            view.getLayoutParams().height = newHeight;
        } else {
            int newHeight = initialHeight + (int) ((targetHeight - initialHeight) * interpolatedTime);
            view.getLayoutParams().height = newHeight;
        }
        // Changing the layout params alone does not resize the view, so a new layout pass is
        // requested on every frame.
        view.requestLayout();
    }

    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    /**
     * Returning true tells the framework the view's bounds change during the animation.
     */
    public boolean willChangeBounds() {
        return true;
    }
}

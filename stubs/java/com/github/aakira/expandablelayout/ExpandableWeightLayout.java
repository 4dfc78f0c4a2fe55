// Stand-in for ExpandableWeightLayout of the ExpandableLayout library (com.github.aakira:expandable-layout),
// which no registry here serves: a RelativeLayout that starts collapsed (the library's default) and
// whose height runs, animated, between 0 (collapsed) and the full height of its content (expanded).
// The library does this by animating its layout weight; here the measured height is scaled, which
// works in any parent.
package com.github.aakira.expandablelayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

public class ExpandableWeightLayout extends RelativeLayout {

    /**
     * The library's default animation duration, in milliseconds.
     */
    private static final int DURATION = 300;

    private boolean expanded;
    /**
     * Shown part of the content height, from 0 (collapsed) to 1 (expanded).
     */
    private float shownFraction;
    private ValueAnimator animator;

    public ExpandableWeightLayout(Context context) {
        super(context);
    }

    public ExpandableWeightLayout(Context context, AttributeSet attrs) {
        // The library reads ael_duration, ael_expanded and ael_interpolator from attrs; here attrs
        // go only to RelativeLayout, so every instance starts collapsed and animates linearly over
        // DURATION.
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        animateTo(1f);
    }

    public void collapse() {
        expanded = false;
        animateTo(0f);
    }

    private void animateTo(float fraction) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(shownFraction, fraction);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                shownFraction = (float) animation.getAnimatedValue();
                requestLayout();
            }
        });
        animator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The content is measured at its own height, of which only the shown part is kept.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        setMeasuredDimension(getMeasuredWidth(), Math.round(getMeasuredHeight() * shownFraction));
    }
}

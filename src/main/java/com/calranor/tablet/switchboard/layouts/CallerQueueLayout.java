/*
 * Animates the first two children of this RelativeLayout against each other: when the first
 * collapses, the second grows by the same amount plus a padding, and it shrinks back when the
 * first reopens. initCallerQueue must run after layout to capture both natural heights and set the
 * starting arrangement. hideCallerView and showCallerView then start ObjectAnimators that call
 * setCallerHeight and setQueueHeight by property name.
 */
package com.calranor.tablet.switchboard.layouts;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calranor.vvm.R;

public class CallerQueueLayout extends RelativeLayout {

  /**
   * Both heights stay -1 until initCallerQueue records the measured sizes.
   */
  private int mCallerViewHeight = -1;
  private int mQueueViewHeight = -1;
  /**
   * The second child's height while the first is collapsed: its own height plus the first's plus
   * padding, e.g. 400 + 200 + 16 = 616.
   */
  private int mQueueViewHeightNormal = 0;
  private View mCallerView = null;
  private View mQueueView = null;


  public CallerQueueLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    mCallerView = getChildAt(0);
    mQueueView = getChildAt(1);
  }

  /**
   * getHeight returns 0 before the first layout pass, so this must run after layout. It collapses
   * the first child to 0 and gives the second the combined height, then applies both with a single
   * requestLayout.
   */
  public void initCallerQueue(int padding) {
    mCallerViewHeight = mCallerView.getHeight();
    mQueueViewHeight = mQueueView.getHeight();
    mQueueViewHeightNormal = mQueueViewHeight + mCallerViewHeight + padding;
    resetWidget(mCallerView, 0);
    resetWidget(mQueueView, mQueueViewHeightNormal);
    requestLayout();
  }

  /**
   * With caller 200, queue 400 and padding 16, the caller animates 200→0 while the queue animates
   * 416→616. Both use the same duration, so they finish together.
   */
  public void hideCallerView(int padding) {
    ObjectAnimator
        animator1 =
        ObjectAnimator.ofInt(this, "callerHeight", mCallerViewHeight, 0)
            .setDuration(getResources().getInteger(R.integer.anim_duration_long));
    animator1.start();

    ObjectAnimator
        animator2 =
        ObjectAnimator
            .ofInt(this, "queueHeight", mQueueViewHeight + padding, mQueueViewHeightNormal)
            .setDuration(getResources().getInteger(R.integer.anim_duration_long));
    animator2.start();
  }

  /**
   * This is the reverse of hideCallerView: the caller goes 0→200 and the queue goes 616→416 for
   * the same sample values.
   */
  public void showCallerView(int padding) {
    ObjectAnimator
        animator1 =
        ObjectAnimator.ofInt(this, "callerHeight", 0, mCallerViewHeight)
            .setDuration(getResources().getInteger(R.integer.anim_duration_long));
    animator1.start();

    ObjectAnimator
        animator2 =
        ObjectAnimator
            .ofInt(this, "queueHeight", mQueueViewHeightNormal, mQueueViewHeight + padding)
            .setDuration(getResources().getInteger(R.integer.anim_duration_long));
    animator2.start();
  }

  /**
   * ObjectAnimator reaches this setter through the property name "queueHeight", so renaming either
   * side stops the animation.
   */
  public void setQueueHeight(int h) {
    ViewGroup.LayoutParams layoutParams = mQueueView.getLayoutParams();
    layoutParams.height = h;
    requestLayout();
  }

  /**
   * This setter is driven through the property name "callerHeight" in the animators above.
   */
  public void setCallerHeight(int h) {
    ViewGroup.LayoutParams layoutParams = mCallerView.getLayoutParams();
    layoutParams.height = h;
    requestLayout();
  }

  /**
   * Only edits the layout params, so callers must follow with requestLayout. The cast holds
   * because children of a RelativeLayout carry its LayoutParams.
   */
  private void resetWidget(View view, int height) {
    RelativeLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
    layoutParams.height = height;
  }
}

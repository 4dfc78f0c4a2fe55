/*
 * Stacks three children of this RelativeLayout and animates their heights against each other. The
 * first is a panel that opens over the queue, the second a key-menu panel toggled on its own, and
 * the third the queue. initSwitchboardLayout, called after layout, records each natural height and
 * collapses the views into a starting arrangement. updateKeyMenuQueueActiveView and
 * updateKeyMenuNotInCallView then start ObjectAnimators, which call the three height setters by
 * property name. Two flags remember which panels are open, so each animation starts from the
 * heights the previous one left.
 */
package com.calranor.tablet.switchboard.layouts;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.calranor.vvm.R;

public class TabletSwitchboardLayout extends RelativeLayout {

  /**
   * The three measured heights stay -1 until initSwitchboardLayout runs.
   */
  private int mKeyMenuQueueActiveViewHeight = -1;
  private int mKeyMenuNotInCallViewHeight = -1;
  private int mQueueViewHeight = -1;
  /**
   * The queue's height while the first panel is closed: its own height plus the first panel's,
   * e.g. 500 + 150 = 650.
   */
  private int mQueueViewHeightNormal = 0;
  private View mKeyMenuQueueActiveView = null; // incall Callerview or key menu view
  private View mKeyMenuNotInCallView = null; // keymenu view not in call only
  private View mQueueView = null;

  /**
   * Starts false, matching initSwitchboardLayout collapsing the first panel to 0.
   */
  private boolean mKeyMenuQueueActiveViewVisible = false;
  /**
   * Set from hasKeyMenu in initSwitchboardLayout. updateKeyMenuNotInCallView compares against it
   * to skip requests that would not change anything.
   */
  private boolean mKeyMenuNotInCallViewVisible = false;

  public TabletSwitchboardLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public void onFinishInflate() {
    super.onFinishInflate();

    // The child order in the inflated layout decides which view each field gets.
    mKeyMenuQueueActiveView = getChildAt(0);
    mKeyMenuNotInCallView = getChildAt(1);
    mQueueView = getChildAt(2);
  }

  /**
   * Needs the children laid out, since getHeight is 0 before that. With hasKeyMenu the queue
   * starts at 0 and the second panel at its full height; without it the queue takes the combined
   * height, e.g. 650, and the second panel is 0. Returns the first panel's natural height, e.g.
   * 150.
   */
  public int initSwitchboardLayout(boolean hasKeyMenu) {
    mKeyMenuQueueActiveViewHeight = mKeyMenuQueueActiveView.getHeight();
    mKeyMenuNotInCallViewHeight = mKeyMenuNotInCallView.getHeight();
    mQueueViewHeight = mQueueView.getHeight();
    mQueueViewHeightNormal = mQueueViewHeight + mKeyMenuQueueActiveViewHeight;
    resetWidget(mKeyMenuQueueActiveView, 0);
    if (!hasKeyMenu) {
      resetWidget(mQueueView, mQueueViewHeightNormal);
      resetWidget(mKeyMenuNotInCallView, 0);
    } else {
      resetWidget(mQueueView, 0);
      resetWidget(mKeyMenuNotInCallView, mKeyMenuNotInCallViewHeight);
    }
    mKeyMenuNotInCallViewVisible = hasKeyMenu;
    // resetWidget only edits params, so this single requestLayout applies all three new heights.
    requestLayout();

    return mKeyMenuQueueActiveViewHeight;
  }

  /**
   * Flips the first panel and returns its new visibility. Opening animates it 0→150 while the
   * queue goes 650→500, and closing runs the reverse. The two animators start separately but share
   * a duration, so they move together.
   */
  public boolean updateKeyMenuQueueActiveView() {
    if (mKeyMenuQueueActiveViewVisible) {
      ObjectAnimator
          animator1 =
          ObjectAnimator.ofInt(this, "callerHeight", mKeyMenuQueueActiveViewHeight, 0)
              .setDuration(getResources().getInteger(R.integer.anim_duration_long));
      animator1.start();

      ObjectAnimator
          animator2 =
          ObjectAnimator
              .ofInt(this, "queueHeight", mQueueViewHeight, mQueueViewHeightNormal)
              .setDuration(getResources().getInteger(R.integer.anim_duration_long));
      animator2.start();
    } else {
      ObjectAnimator
          animator1 =
          ObjectAnimator.ofInt(this, "callerHeight", 0, mKeyMenuQueueActiveViewHeight)
              .setDuration(getResources().getInteger(R.integer.anim_duration_long));
      animator1.start();

      ObjectAnimator
          animator2 =
          ObjectAnimator
              .ofInt(this, "queueHeight", mQueueViewHeightNormal, mQueueViewHeight)
              .setDuration(getResources().getInteger(R.integer.anim_duration_long));
      animator2.start();
    }

    mKeyMenuQueueActiveViewVisible = !mKeyMenuQueueActiveViewVisible;

    return mKeyMenuQueueActiveViewVisible;
  }

  /**
   * Invoked by ObjectAnimator through the name "queueHeight", so renaming this method or the
   * string breaks the animation.
   */
  public void setQueueHeight(int h) {
    ViewGroup.LayoutParams layoutParams = mQueueView.getLayoutParams();
    layoutParams.height = h;
    requestLayout();
  }

  /**
   * Driven through the property name "callerHeight" and resizes the first child.
   */
  public void setCallerHeight(int h) {
    ViewGroup.LayoutParams layoutParams = mKeyMenuQueueActiveView.getLayoutParams();
    layoutParams.height = h;
    requestLayout();
  }

  /**
   * Does nothing when show matches the stored state. The flag is updated before animating, so a
   * repeated call with the same value during the animation is ignored.
   */
  public void updateKeyMenuNotInCallView(boolean show) {
    if (mKeyMenuNotInCallViewVisible != show) {
      mKeyMenuNotInCallViewVisible = show;
      // The queue shrinks from its combined height to 0 and fades out, while the second panel
      // grows from 0 to its height and fades in. The AnimatorSet starts all four together.
      if (show) {
        ObjectAnimator
            animator1 =
            ObjectAnimator.ofInt(this, "queueHeight", mQueueViewHeightNormal, 0)
                .setDuration(getResources().getInteger(R.integer.anim_duration_long));
        animator1.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // Once its height reaches 0, the queue is made INVISIBLE so it is neither drawn nor
            // touchable.
            mQueueView.setVisibility(View.INVISIBLE);
          }
        });

        ObjectAnimator mViewTextAlpha = ObjectAnimator.ofFloat(mQueueView, "alpha", 1.0f, 0.0f);
        ObjectAnimator
            animator2 =
            ObjectAnimator
                .ofInt(this, "keyMenuNotInCallHeight", 0, mKeyMenuNotInCallViewHeight)
                .setDuration(getResources().getInteger(R.integer.anim_duration_long));
        animator2.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // Made visible at the start so the growing panel is drawn from the first frame,
            // undoing the INVISIBLE set when it was last hidden.
            mKeyMenuNotInCallView.setVisibility(View.VISIBLE);
          }
        });
        ObjectAnimator mImageTextAlpha = ObjectAnimator.ofFloat(mKeyMenuNotInCallView, "alpha", 0.0f, 1.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(mViewTextAlpha).with(animator1).with(mImageTextAlpha).with(animator2);
        animatorSet.start();

      } else {
        // Reverse of the show branch: the queue grows back to its combined height and fades in,
        // while the second panel shrinks to 0 and fades out.
        ObjectAnimator
            animator1 =
            ObjectAnimator.ofInt(this, "queueHeight", 0, mQueueViewHeightNormal)
                .setDuration(getResources().getInteger(R.integer.anim_duration_long));
        animator1.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            // The collapsed panel becomes INVISIBLE only after the queue has finished growing.
            mKeyMenuNotInCallView.setVisibility(View.INVISIBLE);
          }
        });

        ObjectAnimator mViewTextAlpha = ObjectAnimator.ofFloat(mQueueView, "alpha", 0.0f, 1.0f);
        ObjectAnimator
            animator2 =
            ObjectAnimator
                .ofInt(this, "keyMenuNotInCallHeight", mKeyMenuNotInCallViewHeight, 0)
                .setDuration(getResources().getInteger(R.integer.anim_duration_long));
        animator2.addListener(new AnimatorListenerAdapter() {
          @Override
          public void onAnimationStart(Animator animation) {
            super.onAnimationStart(animation);
            // The queue must be visible before it starts growing, since the show branch left it
            // INVISIBLE.
            mQueueView.setVisibility(View.VISIBLE);
          }
        });
        ObjectAnimator mImageTextAlpha = ObjectAnimator.ofFloat(mKeyMenuNotInCallView, "alpha", 1.0f, 0.0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(mViewTextAlpha).with(animator1).with(mImageTextAlpha).with(animator2);
        animatorSet.start();
      }
    }
  }

  /**
   * Driven through the name "keyMenuNotInCallHeight" by the animators in
   * updateKeyMenuNotInCallView.
   */
  public void setKeyMenuNotInCallHeight(int h) {
    ViewGroup.LayoutParams layoutParams = mKeyMenuNotInCallView.getLayoutParams();
    layoutParams.height = h;
    requestLayout();
  }

  /**
   * Sets the height without requesting layout, so callers follow with requestLayout. The cast
   * holds because children of a RelativeLayout carry its LayoutParams.
   */
  private void resetWidget(View view, int height) {
    RelativeLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
    layoutParams.height = height;
  }
}

/*
 * Binds the intro activity's pager, continue button and five indicator circles into its fields,
 * and clears them on unbind. The one-argument constructor searches the whole window decor view;
 * the two-argument one searches a given root. Each lookup throws if the id is missing or the view
 * has the wrong type.
 */
package com.calranor.vvm.activities.intro;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.dashboard.views.NextDoneIntroButton;
import com.calranor.vvm.R;

public class IntroScreenActivity_ViewBinding implements Unbinder {
  private IntroScreenActivity target;

  @UiThread
  public IntroScreenActivity_ViewBinding(IntroScreenActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public IntroScreenActivity_ViewBinding(IntroScreenActivity target, View source) {
    this.target = target;

    target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", ViewPager.class);
    target.mContinueButton = Utils.findRequiredViewAsType(source, R.id.continue_button, "field 'mContinueButton'", NextDoneIntroButton.class);
    // The circles are listed in page order, so list index i matches pager position i, which the
    // activity's listeners rely on.
    target.mCircles = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.first_circle, "field 'mCircles'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.second_circle, "field 'mCircles'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.third_circle, "field 'mCircles'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.fourth_circle, "field 'mCircles'", ImageView.class),
        Utils.findRequiredViewAsType(source, R.id.fifth_circle, "field 'mCircles'", ImageView.class));
  }

  @Override
  @CallSuper
  public void unbind() {
    IntroScreenActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the target first means a repeated unbind throws at the check above instead of
    // running again.
    this.target = null;

    target.mViewPager = null;
    target.mContinueButton = null;
    target.mCircles = null;
  }
}

/*
 * Fills the activity's five view fields by looking each id up under a root view, and nulls the
 * fields again on unbind.
 */
package com.calranor.notifications;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class NotificationsViewPagerActivity_ViewBinding implements Unbinder {
  private NotificationsViewPagerActivity target;

  @UiThread
  public NotificationsViewPagerActivity_ViewBinding(NotificationsViewPagerActivity target) {
    // With no root given, the window's decor view is searched, so the activity's content must
    // already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NotificationsViewPagerActivity_ViewBinding(NotificationsViewPagerActivity target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type, and the quoted text
    // names the field in that error.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabLayout'", TabLayout.class);
    target.bulkEditItem = Utils.findRequiredViewAsType(source, R.id.right_menu_icon1, "field 'bulkEditItem'", ImageView.class);
    target.selectAllTV = Utils.findRequiredViewAsType(source, R.id.select_all, "field 'selectAllTV'", TextView.class);
    target.backButton = Utils.findRequiredViewAsType(source, R.id.backIcon, "field 'backButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationsViewPagerActivity target = this.target;
    // A second unbind throws, because the first unbind clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabLayout = null;
    target.bulkEditItem = null;
    target.selectAllTV = null;
    target.backButton = null;
  }
}

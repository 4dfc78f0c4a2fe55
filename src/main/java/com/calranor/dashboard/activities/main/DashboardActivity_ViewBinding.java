/*
 * Finds the dashboard's grid, number area, subtitle and two toolbar icons by id and stores them in
 * the activity's fields; unbind sets them back to null. The one-argument constructor searches the
 * window's decor view, so the layout must already be set when it runs.
 */
package com.calranor.dashboard.activities.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

/**
 * Binds the dashboard's grid and toolbar views by id; a missing id or a view of the wrong type
 * throws during construction.
 */
public class DashboardActivity_ViewBinding implements Unbinder {
  private DashboardActivity target;

  @UiThread
  public DashboardActivity_ViewBinding(DashboardActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DashboardActivity_ViewBinding(DashboardActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    // mToolbarArea is a plain View, so it is looked up without a type check.
    target.mToolbarArea = Utils.findRequiredView(source, R.id.toolbar_number_layout, "field 'mToolbarArea'");
    target.mToolbarSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mToolbarSubtitle'", TextView.class);
    target.notificationIcon = Utils.findRequiredViewAsType(source, R.id.notification_icon_layout, "field 'notificationIcon'", ImageView.class);
    target.settingsIcon = Utils.findRequiredViewAsType(source, R.id.settings_icon, "field 'settingsIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashboardActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields, so a second unbind finds null and throws.
    this.target = null;

    target.mRecyclerView = null;
    target.mToolbarArea = null;
    target.mToolbarSubtitle = null;
    target.notificationIcon = null;
    target.settingsIcon = null;
  }
}

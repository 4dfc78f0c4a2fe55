/*
 * Binds the three switchboard views of TabletSwitchboardActivity by id and clears them again. The
 * constructors look each view up in the decor view or in a given root and assign it to the
 * activity's fields. unbind nulls those fields and the stored target, so it can succeed only once.
 */
package com.calranor.tablet.switchboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.tablet.switchboard.layouts.CallerQueueLayout;
import com.calranor.tablet.switchboard.layouts.TabletSwitchboardLayout;
import com.calranor.vvm.R;

public class TabletSwitchboardActivity_ViewBinding implements Unbinder {
  private TabletSwitchboardActivity target;

  @UiThread
  public TabletSwitchboardActivity_ViewBinding(TabletSwitchboardActivity target) {
    // With no root given, the activity window's decor view is searched.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TabletSwitchboardActivity_ViewBinding(TabletSwitchboardActivity target, View source) {
    this.target = target;

    // The description string names the field in the error raised when the view is missing or of
    // the wrong type.
    target.mTabletSwitchboardLayout = Utils.findRequiredViewAsType(source, R.id.switchboard_layout, "field 'mTabletSwitchboardLayout'", TabletSwitchboardLayout.class);
    target.mTabletSwitchboardAdminLayout = Utils.findRequiredViewAsType(source, R.id.switchboard_admin_layout, "field 'mTabletSwitchboardAdminLayout'", LinearLayout.class);
    target.mCallerQueueLayout = Utils.findRequiredViewAsType(source, R.id.switchboard_caller_queue, "field 'mCallerQueueLayout'", CallerQueueLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabletSwitchboardActivity target = this.target;
    // A second unbind fails, because the target was nulled by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTabletSwitchboardLayout = null;
    target.mTabletSwitchboardAdminLayout = null;
    target.mCallerQueueLayout = null;
  }
}

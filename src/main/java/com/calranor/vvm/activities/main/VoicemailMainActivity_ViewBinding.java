/*
 * Connects the activity's view fields to views in its layout by id and clears them again on
 * unbind. The one-argument constructor searches the window's decor view; the two-argument one
 * fills each field from source through Utils.findRequiredView or findRequiredViewAsType, which
 * throws when an id is absent or has the wrong type, so the layout must hold all eleven views.
 * unbind nulls every field and drops the target.
 */
package com.calranor.vvm.activities.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class VoicemailMainActivity_ViewBinding implements Unbinder {
  private VoicemailMainActivity target;

  @UiThread
  public VoicemailMainActivity_ViewBinding(VoicemailMainActivity target) {
    // The decor view must already contain the activity's layout, so this can only run after the
    // content view is set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VoicemailMainActivity_ViewBinding(VoicemailMainActivity target, View source) {
    this.target = target;

    // The quoted field description is only used in the error message when the view is missing or
    // of the wrong type.
    target.dashBtn = Utils.findRequiredViewAsType(source, R.id.homeAsUpIcon, "field 'dashBtn'", ImageView.class);
    target.mToolbarArea = Utils.findRequiredView(source, R.id.toolbar_number_layout, "field 'mToolbarArea'");
    target.mToolbarSubtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mToolbarSubtitle'", TextView.class);
    target.notificationIcon = Utils.findRequiredView(source, R.id.notification_icon_layout, "field 'notificationIcon'");
    target.notificationBadge = Utils.findRequiredViewAsType(source, R.id.notification_badge, "field 'notificationBadge'", FrameLayout.class);
    target.notificationBadgeCounter = Utils.findRequiredViewAsType(source, R.id.notification_badge_count, "field 'notificationBadgeCounter'", TextView.class);
    target.content = Utils.findRequiredViewAsType(source, R.id.content_frame, "field 'content'", LinearLayout.class);
    target.background = Utils.findRequiredView(source, R.id.background, "field 'background'");
    target.mToolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'mToolbar'", Toolbar.class);
    target.contentFrame = Utils.findRequiredViewAsType(source, R.id.fragment, "field 'contentFrame'", FrameLayout.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner_nav, "field 'spinner'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoicemailMainActivity target = this.target;
    // Clearing target first makes a second unbind throw rather than silently nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.dashBtn = null;
    target.mToolbarArea = null;
    target.mToolbarSubtitle = null;
    target.notificationIcon = null;
    target.notificationBadge = null;
    target.notificationBadgeCounter = null;
    target.content = null;
    target.background = null;
    target.mToolbar = null;
    target.contentFrame = null;
    target.spinner = null;
  }
}

/*
 * ButterKnife view binding for NotificationFragment. The constructor looks up each of the eight
 * annotated fields by id in the inflated fragment view. It throws an exception naming the field
 * when a view is missing or has the wrong type. unbind is called from the fragment's onDestroyView
 * and nulls those same eight fields, so the fragment stops holding the destroyed view hierarchy.
 * The toolbar views the fragment finds on its host activity are not handled here.
 */
package com.calranor.notifications;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class NotificationFragment_ViewBinding implements Unbinder {
  private NotificationFragment target;

  @UiThread
  public NotificationFragment_ViewBinding(NotificationFragment target, View source) {
    this.target = target;

    // Each lookup is independent, so their order does not matter. Any failure stops binding before
    // the fragment uses the views.
    target.bottomMenuLayout = Utils.findRequiredViewAsType(source, R.id.bottom_menu, "field 'bottomMenuLayout'", RelativeLayout.class);
    target.deleteItemsButton = Utils.findRequiredViewAsType(source, R.id.delete_item, "field 'deleteItemsButton'", ImageView.class);
    target.deleteBulkActionsLayout = Utils.findRequiredViewAsType(source, R.id.delete_button_layout, "field 'deleteBulkActionsLayout'", RelativeLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.notifications_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.notification_progress_bar, "field 'loadingBar'", ProgressBar.class);
    target.emptyState = Utils.findRequiredView(source, R.id.notification_page_empty_container, "field 'emptyState'");
    target.emptyIcon = Utils.findRequiredViewAsType(source, R.id.empty_state_icon, "field 'emptyIcon'", ImageView.class);
    target.emptyText = Utils.findRequiredViewAsType(source, R.id.empty_state_text, "field 'emptyText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NotificationFragment target = this.target;
    // Each binding unbinds at most once; a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottomMenuLayout = null;
    target.deleteItemsButton = null;
    target.deleteBulkActionsLayout = null;
    target.recyclerView = null;
    target.loadingBar = null;
    target.emptyState = null;
    target.emptyIcon = null;
    target.emptyText = null;
  }
}

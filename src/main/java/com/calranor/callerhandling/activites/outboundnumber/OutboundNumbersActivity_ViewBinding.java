/*
 * Looks up the screen's list, empty-state container, icon and text in the activity's views and
 * stores them in its fields. Unbind nulls them again and may run only once.
 */
package com.calranor.callerhandling.activites.outboundnumber;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class OutboundNumbersActivity_ViewBinding implements Unbinder {
  private OutboundNumbersActivity target;

  @UiThread
  public OutboundNumbersActivity_ViewBinding(OutboundNumbersActivity target) {
    // With only the activity given, the lookup starts from its window's decor view, which covers
    // the whole screen.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OutboundNumbersActivity_ViewBinding(OutboundNumbersActivity target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.outbound_numbers_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.emptyStateIcon = Utils.findRequiredViewAsType(source, R.id.esIcon, "field 'emptyStateIcon'", ImageView.class);
    // The empty-state field is a plain View, so this lookup needs no type check.
    target.emptyStateView = Utils.findRequiredView(source, R.id.emptyState, "field 'emptyStateView'");
    target.emptyStateText = Utils.findRequiredViewAsType(source, R.id.esText, "field 'emptyStateText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OutboundNumbersActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.emptyStateIcon = null;
    target.emptyStateView = null;
    target.emptyStateText = null;
  }
}

/*
 * ButterKnife binding for DoNotDisturbFragment's four view fields. The constructor finds each view
 * by id in the inflated layout and assigns it with its type checked. unbind later sets all four
 * fields to null.
 */
package com.calranor.dnd.activities.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class DoNotDisturbFragment_ViewBinding implements Unbinder {
  private DoNotDisturbFragment target;

  @UiThread
  public DoNotDisturbFragment_ViewBinding(DoNotDisturbFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has a different type; the
    // quoted field name is used in that error message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.fabAbb = Utils.findRequiredViewAsType(source, R.id.fabAdd, "field 'fabAbb'", FloatingActionButton.class);
    target.mEmptyState = Utils.findRequiredViewAsType(source, R.id.emptyState, "field 'mEmptyState'", LinearLayout.class);
    target.mDndIcon = Utils.findRequiredViewAsType(source, R.id.esIcon, "field 'mDndIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DoNotDisturbFragment target = this.target;
    // target is cleared before the fields are nulled, so a second unbind fails here instead of
    // running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.fabAbb = null;
    target.mEmptyState = null;
    target.mDndIcon = null;
  }
}

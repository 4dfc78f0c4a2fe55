/*
 * Assigns FromCalendarFragment's four view fields from the inflated layout and clears them again.
 * findRequiredViewAsType fails when an id is absent or has the wrong view type, so a layout
 * missing any of these views fails at bind time. unbind nulls both the fields and the stored
 * target, which makes each binding single-use.
 */
package com.calranor.dnd.activities.from_calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class FromCalendarFragment_ViewBinding implements Unbinder {
  private FromCalendarFragment target;

  @UiThread
  public FromCalendarFragment_ViewBinding(FromCalendarFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mEmptyState = Utils.findRequiredViewAsType(source, R.id.emptyState, "field 'mEmptyState'", LinearLayout.class);
    target.mEsIcon = Utils.findRequiredViewAsType(source, R.id.esIcon, "field 'mEsIcon'", ImageView.class);
    target.mEsText = Utils.findRequiredViewAsType(source, R.id.esText, "field 'mEsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FromCalendarFragment target = this.target;
    // Because target is cleared first, a second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mEmptyState = null;
    target.mEsIcon = null;
    target.mEsText = null;
  }
}

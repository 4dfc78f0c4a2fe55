/*
 * Binds the view fields of FromCalendarAdapter.ItemViewHolder for ButterKnife and clears them
 * again on unbind. Every lookup is optional, so an id missing from the inflated layout leaves its
 * field null instead of failing. This lets one holder class serve both the header layout and the
 * event row layout.
 */
package com.calranor.dnd.activities.from_calendar;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class FromCalendarAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private FromCalendarAdapter.ItemViewHolder target;

  @UiThread
  public FromCalendarAdapter$ItemViewHolder_ViewBinding(FromCalendarAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    // Each description string names the field in the error ButterKnife raises when a found view
    // has the wrong type.
    target.container = Utils.findOptionalViewAsType(source, R.id.container, "field 'container'", LinearLayout.class);
    target.date = Utils.findOptionalViewAsType(source, R.id.date, "field 'date'", TextView.class);
    target.month = Utils.findOptionalViewAsType(source, R.id.month, "field 'month'", TextView.class);
    target.title = Utils.findOptionalViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subTitle = Utils.findOptionalViewAsType(source, R.id.subTitle, "field 'subTitle'", TextView.class);
    target.more_button = Utils.findOptionalViewAsType(source, R.id.more_button, "field 'more_button'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FromCalendarAdapter.ItemViewHolder target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.container = null;
    target.date = null;
    target.month = null;
    target.title = null;
    target.subTitle = null;
    target.more_button = null;
  }
}

/*
 * Links NewPeriodActivity's annotated fields to views in its layout and nulls them again on
 * unbind. Every lookup is required, so a missing id fails the whole binding.
 */
package com.calranor.dnd.activities.new_period;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

/**
 * Binds the start and end rows, their date texts and the save button by id.
 */
public class NewPeriodActivity_ViewBinding implements Unbinder {
  private NewPeriodActivity target;

  @UiThread
  public NewPeriodActivity_ViewBinding(NewPeriodActivity target) {
    // Uses the window's decor view as the search root, so the layout must already be inflated into
    // the window before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewPeriodActivity_ViewBinding(NewPeriodActivity target, View source) {
    this.target = target;

    // Each lookup throws if its id is missing, or for the typed ones if the view is not a
    // TextView. The quoted field name goes into that error message.
    target.startRow = Utils.findRequiredView(source, R.id.start_row, "field 'startRow'");
    target.startDateText = Utils.findRequiredViewAsType(source, R.id.start_date, "field 'startDateText'", TextView.class);
    target.endRow = Utils.findRequiredView(source, R.id.end_row, "field 'endRow'");
    target.endDateText = Utils.findRequiredViewAsType(source, R.id.end_date, "field 'endDateText'", TextView.class);
    target.saveButton = Utils.findRequiredView(source, R.id.save_button, "field 'saveButton'");
  }

  @Override
  @CallSuper
  public void unbind() {
    NewPeriodActivity target = this.target;
    // Calling unbind a second time throws instead of passing silently, because target is nulled
    // right after this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startRow = null;
    target.startDateText = null;
    target.endRow = null;
    target.endDateText = null;
    target.saveButton = null;
  }
}

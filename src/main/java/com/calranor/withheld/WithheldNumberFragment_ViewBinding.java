/*
 * Fills the fragment's three view fields from the inflated layout when binding, and sets them back
 * to null on unbind so the fragment no longer holds the views.
 */
package com.calranor.withheld;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class WithheldNumberFragment_ViewBinding implements Unbinder {
  private WithheldNumberFragment target;

  @UiThread
  public WithheldNumberFragment_ViewBinding(WithheldNumberFragment target, View source) {
    this.target = target;

    // The required-view lookups fail with an exception naming the field if the layout lacks that
    // id or the view has the wrong type.
    target.withheldNumberLayout = Utils.findRequiredView(source, R.id.show_withheld_number, "field 'withheldNumberLayout'");
    target.withheldNumberSwitch = Utils.findRequiredViewAsType(source, R.id.withheld_number_switch, "field 'withheldNumberSwitch'", SwitchCompat.class);
    target.withheldNumberDescription = Utils.findRequiredViewAsType(source, R.id.withheld_number_description, "field 'withheldNumberDescription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WithheldNumberFragment target = this.target;
    // Clearing target makes a second unbind call throw instead of silently nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.withheldNumberLayout = null;
    target.withheldNumberSwitch = null;
    target.withheldNumberDescription = null;
  }
}

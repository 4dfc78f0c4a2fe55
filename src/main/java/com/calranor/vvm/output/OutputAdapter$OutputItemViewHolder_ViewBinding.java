/*
 * Wires a row's views into an OutputAdapter.OutputItemViewHolder and releases them again. The
 * constructor looks up each view in the given row by resource id and stores it in the holder's
 * fields. unbind drops its own holder reference first and then nulls those fields, so a second
 * unbind call finds no holder and throws.
 */
package com.calranor.vvm.output;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class OutputAdapter$OutputItemViewHolder_ViewBinding implements Unbinder {
  private OutputAdapter.OutputItemViewHolder target;

  @UiThread
  public OutputAdapter$OutputItemViewHolder_ViewBinding(OutputAdapter.OutputItemViewHolder target,
      View source) {
    this.target = target;

    // Each required lookup fails if the id is missing from the row or has the wrong view type, and
    // the quoted field name goes into the error message.
    target.icon = Utils.findRequiredViewAsType(source, R.id.output_item_icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.output_item_title, "field 'title'", TextView.class);
    target.selectedIcon = Utils.findRequiredViewAsType(source, R.id.output_item_selected, "field 'selectedIcon'", ImageView.class);
    target.background = Utils.findRequiredView(source, R.id.output_item_background, "field 'background'");
  }

  @Override
  @CallSuper
  public void unbind() {
    OutputAdapter.OutputItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.icon = null;
    target.title = null;
    target.selectedIcon = null;
    target.background = null;
  }
}

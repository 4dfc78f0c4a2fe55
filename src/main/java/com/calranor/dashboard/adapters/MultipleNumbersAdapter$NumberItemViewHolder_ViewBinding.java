/*
 * Binds the title and subtitle text views of one number row to the holder's fields and clears them
 * on unbind. A missing or wrongly typed view throws during construction, and a second unbind
 * throws because target is already null.
 */
package com.calranor.dashboard.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class MultipleNumbersAdapter$NumberItemViewHolder_ViewBinding implements Unbinder {
  private MultipleNumbersAdapter.NumberItemViewHolder target;

  @UiThread
  public MultipleNumbersAdapter$NumberItemViewHolder_ViewBinding(MultipleNumbersAdapter.NumberItemViewHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.spinner_title, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.spinner_subtitle, "field 'mSubTitle'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    MultipleNumbersAdapter.NumberItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubTitle = null;
  }
}

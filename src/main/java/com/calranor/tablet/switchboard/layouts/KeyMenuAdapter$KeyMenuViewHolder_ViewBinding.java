/*
 * Looks up the three row views of a key-menu holder by ID and assigns them to its fields. unbind
 * reverses this, releasing the holder's references to those views, and implements ButterKnife's
 * Unbinder.
 */
package com.calranor.tablet.switchboard.layouts;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class KeyMenuAdapter$KeyMenuViewHolder_ViewBinding implements Unbinder {
  private KeyMenuAdapter.KeyMenuViewHolder target;

  @UiThread
  public KeyMenuAdapter$KeyMenuViewHolder_ViewBinding(KeyMenuAdapter.KeyMenuViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the ID is absent or the view has another type. The quoted
    // field name appears in that error message.
    target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.callDetails = Utils.findRequiredViewAsType(source, R.id.callDetails, "field 'callDetails'", TextView.class);
    target.numberText = Utils.findRequiredViewAsType(source, R.id.number_text, "field 'numberText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // target is cleared before the fields are nulled, so a second unbind reaches the exception
    // instead of running twice.
    KeyMenuAdapter.KeyMenuViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.callDetails = null;
    target.numberText = null;
  }
}

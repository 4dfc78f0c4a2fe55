/*
 * Assigns the four row views of a SelectNumberViewHolder from the row layout, and on unbind sets
 * them back to null. Each instance binds one holder and can be cleared only once.
 */
package com.calranor.vvm.activities.select_number;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class SelectNumberViewHolder_ViewBinding implements Unbinder {
  private SelectNumberViewHolder target;

  @UiThread
  public SelectNumberViewHolder_ViewBinding(SelectNumberViewHolder target, View source) {
    this.target = target;

    // A missing id, or a view of the wrong class, fails with an exception naming the field, so a
    // layout change that drops a view is caught when the row is inflated.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubTitle'", TextView.class);
    target.mRemoveNumber = Utils.findRequiredViewAsType(source, R.id.remove_number_button, "field 'mRemoveNumber'", ImageButton.class);
    target.mImage = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'mImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectNumberViewHolder target = this.target;
    // target is cleared before the fields, so a repeated unbind reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubTitle = null;
    target.mRemoveNumber = null;
    target.mImage = null;
  }
}

/*
 * Assigns the three row views of a StandardScreenViewHolder from the inflated row and nulls them
 * again on unbind. Each id must exist with the expected type, or the lookup raises an error. A
 * second unbind throws, because the first unbind clears the target reference.
 */
package com.calranor.dashboard.activities.settings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class StandardScreenViewHolder_ViewBinding implements Unbinder {
  private StandardScreenViewHolder target;

  @UiThread
  public StandardScreenViewHolder_ViewBinding(StandardScreenViewHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.moduleTitle, "field 'mTitle'", TextView.class);
    target.mPhoto = Utils.findRequiredViewAsType(source, R.id.moduleImg, "field 'mPhoto'", ImageView.class);
    target.activeImage = Utils.findRequiredViewAsType(source, R.id.active_image, "field 'activeImage'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StandardScreenViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mPhoto = null;
    target.activeImage = null;
  }
}

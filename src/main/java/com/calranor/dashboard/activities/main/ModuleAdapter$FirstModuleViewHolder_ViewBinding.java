/*
 * Finds the two views a FirstModuleViewHolder needs inside a row view and stores them in the
 * holder's fields, then clears those fields on unbind. A lookup throws with the field's name in
 * the message if its id is missing, and brandImage also throws if its view is not an ImageView.
 */
package com.calranor.dashboard.activities.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class ModuleAdapter$FirstModuleViewHolder_ViewBinding implements Unbinder {
  private ModuleAdapter.FirstModuleViewHolder target;

  @UiThread
  public ModuleAdapter$FirstModuleViewHolder_ViewBinding(ModuleAdapter.FirstModuleViewHolder target, View source) {
    this.target = target;

    target.brandImage = Utils.findRequiredViewAsType(source, R.id.brandImage, "field 'brandImage'", ImageView.class);
    target.backgroundRel = Utils.findRequiredView(source, R.id.backgroundRel, "field 'backgroundRel'");
  }

  @Override
  @CallSuper
  public void unbind() {
    ModuleAdapter.FirstModuleViewHolder target = this.target;
    // Target is set to null before the fields are cleared, so a second unbind call reaches this
    // check and throws, not clearing the same fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.brandImage = null;
    target.backgroundRel = null;
  }
}

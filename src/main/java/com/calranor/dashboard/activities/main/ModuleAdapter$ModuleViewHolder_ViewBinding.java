/*
 * Binds one ModuleViewHolder to a module_item row. The constructor finds six views by id in the
 * source view and writes them into the holder's fields, and unbind sets the same six fields back
 * to null. A missing id makes the constructor throw. The four typed lookups also throw if the view
 * found is not of the expected class.
 */
package com.calranor.dashboard.activities.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class ModuleAdapter$ModuleViewHolder_ViewBinding implements Unbinder {
  private ModuleAdapter.ModuleViewHolder target;

  @UiThread
  public ModuleAdapter$ModuleViewHolder_ViewBinding(ModuleAdapter.ModuleViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.backgroundRel = Utils.findRequiredView(source, R.id.backgroundRel, "field 'backgroundRel'");
    target.badgeFrame = Utils.findRequiredView(source, R.id.badgeFrame, "field 'badgeFrame'");
    target.badgeCount = Utils.findRequiredViewAsType(source, R.id.badgeCount, "field 'badgeCount'", TextView.class);
    // The layout id is activating_text while the field is activatingText, so the message string
    // carries the field name and not the id.
    target.activatingText = Utils.findRequiredViewAsType(source, R.id.activating_text, "field 'activatingText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ModuleAdapter.ModuleViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first means a repeated unbind throws at the check above, not silently
    // nulling the fields again.
    this.target = null;

    target.title = null;
    target.image = null;
    target.backgroundRel = null;
    target.badgeFrame = null;
    target.badgeCount = null;
    target.activatingText = null;
  }
}

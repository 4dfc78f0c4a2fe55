/*
 * Wires the fields of one PressMenuGroupAdapter row holder to the views of its row layout, then
 * releases them again. The constructor looks up eight child views of the given source view by id
 * and stores them on the holder. Seven are cast to the widget type of their field. unbind clears
 * the same eight fields. Because it first takes and nulls its own target reference, it works once
 * and throws on any later call.
 */
package com.calranor.callerhandling.activites.key_menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PressMenuGroupAdapter$ItemViewHolder_ViewBinding implements Unbinder {
  private PressMenuGroupAdapter.ItemViewHolder target;

  @UiThread
  public PressMenuGroupAdapter$ItemViewHolder_ViewBinding(PressMenuGroupAdapter.ItemViewHolder target,
      View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subTitle'", TextView.class);
    // The image field is typed as CircleImageView, so the contact_photo view in the layout must be
    // that widget for the cast check to pass.
    target.image = Utils.findRequiredViewAsType(source, R.id.contact_photo, "field 'image'", CircleImageView.class);
    target.more_button = Utils.findRequiredViewAsType(source, R.id.more_button, "field 'more_button'", ImageButton.class);
    target.initial = Utils.findRequiredViewAsType(source, R.id.initial, "field 'initial'", TextView.class);
    target.timerText = Utils.findRequiredViewAsType(source, R.id.timerText, "field 'timerText'", TextView.class);
    target.drag_button = Utils.findRequiredViewAsType(source, R.id.drag_button, "field 'drag_button'", ImageView.class);
    // buttons is a plain View, so only its presence is required and no widget type is checked.
    target.buttons = Utils.findRequiredView(source, R.id.buttons, "field 'buttons'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PressMenuGroupAdapter.ItemViewHolder target = this.target;
    // Reading target and then nulling it makes unbind single-use: a second call sees null here and
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subTitle = null;
    target.image = null;
    target.more_button = null;
    target.initial = null;
    target.timerText = null;
    target.drag_button = null;
    target.buttons = null;
  }
}

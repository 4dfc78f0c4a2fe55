/*
 * Binds the views of one voicemail row to the fields of a VoicemailAdapter.ViewHolder when
 * constructed, and nulls those fields again on unbind. The target reference is the shared state
 * that records whether the bindings are still live.
 */
package com.calranor.vvm.activities.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class VoicemailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private VoicemailAdapter.ViewHolder target;

  @UiThread
  public VoicemailAdapter$ViewHolder_ViewBinding(VoicemailAdapter.ViewHolder target, View source) {
    this.target = target;

    // Title is the only required view, so construction fails on a layout without R.id.title. The
    // other lookups leave their field null when the id is absent.
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findOptionalViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    target.duration = Utils.findOptionalViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
    target.image = Utils.findOptionalViewAsType(source, R.id.contact_photo, "field 'image'", CircleImageView.class);
    target.initial = Utils.findOptionalViewAsType(source, R.id.initial, "field 'initial'", TextView.class);
    target.locked_button = Utils.findOptionalViewAsType(source, R.id.locked_button, "field 'locked_button'", ImageView.class);
    target.more_button = Utils.findOptionalViewAsType(source, R.id.more_button, "field 'more_button'", ImageView.class);
    target.buttons = Utils.findOptionalViewAsType(source, R.id.buttons, "field 'buttons'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoicemailAdapter.ViewHolder target = this.target;
    // A second unbind throws, because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the holder's references to the row's views once bindings are
    // cleared.
    target.title = null;
    target.subtitle = null;
    target.duration = null;
    target.image = null;
    target.initial = null;
    target.locked_button = null;
    target.more_button = null;
    target.buttons = null;
  }
}

/*
 * Binds the six row views of a voicemail thread row, matched by id, to the public fields of a
 * ThreadedVoicemailAdapter.ViewHolder. Each lookup is required and type-checked, so a row layout
 * missing any of these ids, or using another view class for them, fails at bind time. unbind nulls
 * every field and throws if called a second time.
 */
package com.calranor.bulkactions.threadedvoicemail;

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

public class ThreadedVoicemailAdapter$ViewHolder_ViewBinding implements Unbinder {
  private ThreadedVoicemailAdapter.ViewHolder target;

  @UiThread
  public ThreadedVoicemailAdapter$ViewHolder_ViewBinding(ThreadedVoicemailAdapter.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    // The contact_photo id is bound to the image field, not to a field named after the id.
    target.image = Utils.findRequiredViewAsType(source, R.id.contact_photo, "field 'image'", CircleImageView.class);
    target.initial = Utils.findRequiredViewAsType(source, R.id.initial, "field 'initial'", TextView.class);
    target.locked_button = Utils.findRequiredViewAsType(source, R.id.locked_button, "field 'locked_button'", ImageButton.class);
    target.more_button = Utils.findRequiredViewAsType(source, R.id.more_button, "field 'more_button'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThreadedVoicemailAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran; the target is cleared before the fields so a repeat
    // call cannot proceed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.subtitle = null;
    target.image = null;
    target.initial = null;
    target.locked_button = null;
    target.more_button = null;
  }
}

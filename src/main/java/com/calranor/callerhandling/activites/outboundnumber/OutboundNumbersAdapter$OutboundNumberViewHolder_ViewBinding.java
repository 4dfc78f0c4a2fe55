/*
 * Binds the seven views of an outbound number row into the row holder: the row container, the
 * avatar image and initials, the number, the contact name, the current-number tick and the
 * progress spinner. The constructor fills every field at once and unbind nulls them, after which
 * the holder's views must not be touched. Unbind throws if it is called a second time.
 */
package com.calranor.callerhandling.activites.outboundnumber;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class OutboundNumbersAdapter$OutboundNumberViewHolder_ViewBinding implements Unbinder {
  private OutboundNumbersAdapter.OutboundNumberViewHolder target;

  @UiThread
  public OutboundNumbersAdapter$OutboundNumberViewHolder_ViewBinding(
      OutboundNumbersAdapter.OutboundNumberViewHolder target, View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the row has no view with that id or the view
    // has another type, so a changed row layout fails as soon as a holder is built.
    target.row = Utils.findRequiredViewAsType(source, R.id.outbound_number_row, "field 'row'", RelativeLayout.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.outbound_number_avatar, "field 'avatar'", CircleImageView.class);
    target.avatarInitials = Utils.findRequiredViewAsType(source, R.id.outbound_number_avatar_initials, "field 'avatarInitials'", TextView.class);
    target.phoneNumber = Utils.findRequiredViewAsType(source, R.id.outbound_number_phone, "field 'phoneNumber'", TextView.class);
    target.contactName = Utils.findRequiredViewAsType(source, R.id.outbound_number_contact_name, "field 'contactName'", TextView.class);
    target.currentNumberChecked = Utils.findRequiredViewAsType(source, R.id.current_outbound_number_checked, "field 'currentNumberChecked'", ImageView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.current_outbound_number_progress, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OutboundNumbersAdapter.OutboundNumberViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the target first is what makes a second unbind throw instead of clearing the fields
    // twice.
    this.target = null;

    target.row = null;
    target.avatar = null;
    target.avatarInitials = null;
    target.phoneNumber = null;
    target.contactName = null;
    target.currentNumberChecked = null;
    target.progressBar = null;
  }
}

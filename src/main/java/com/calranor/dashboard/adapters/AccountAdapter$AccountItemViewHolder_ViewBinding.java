/*
 * Binds the three views of one account row to the holder's package-private fields, and unbind
 * clears them again. findRequiredViewAsType throws if a view id is missing from the layout or has
 * a different type.
 */
package com.calranor.dashboard.adapters;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class AccountAdapter$AccountItemViewHolder_ViewBinding implements Unbinder {
  private AccountAdapter.AccountItemViewHolder target;

  @UiThread
  public AccountAdapter$AccountItemViewHolder_ViewBinding(AccountAdapter.AccountItemViewHolder target, View source) {
    this.target = target;

    target.photo = Utils.findRequiredViewAsType(source, R.id.spinner_contact_photo, "field 'photo'", CircleImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.spinner_title, "field 'title'", TextView.class);
    target.subTitle = Utils.findRequiredViewAsType(source, R.id.spinner_subtitle, "field 'subTitle'", TextView.class);
  }

  @Override
  @CallSuper public void unbind() {
    AccountAdapter.AccountItemViewHolder target = this.target;
    // A second unbind throws because the first one already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.photo = null;
    target.title = null;
    target.subTitle = null;
  }
}

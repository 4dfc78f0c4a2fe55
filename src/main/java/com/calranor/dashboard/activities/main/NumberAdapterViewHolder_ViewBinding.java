/*
 * Fills a NumberAdapterViewHolder's three fields by finding spinner_title, spinner_subtitle and
 * spinner_contact_photo in the source view, checking each against its declared class. It sets them
 * back to null on unbind. A missing id or a view of another type makes the constructor throw with
 * the field's name in the message.
 */
package com.calranor.dashboard.activities.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NumberAdapterViewHolder_ViewBinding implements Unbinder {
  private NumberAdapterViewHolder target;

  @UiThread
  public NumberAdapterViewHolder_ViewBinding(NumberAdapterViewHolder target, View source) {
    this.target = target;

    target.mTitle = Utils.findRequiredViewAsType(source, R.id.spinner_title, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.spinner_subtitle, "field 'mSubTitle'", TextView.class);
    target.mPhoto = Utils.findRequiredViewAsType(source, R.id.spinner_contact_photo, "field 'mPhoto'", CircleImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    NumberAdapterViewHolder target = this.target;
    // Because target is cleared first, a second unbind call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTitle = null;
    target.mSubTitle = null;
    target.mPhoto = null;
  }
}

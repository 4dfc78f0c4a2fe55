/*
 * ButterKnife binding for ShowProfileFragment. The constructor finds each annotated view by its id
 * under the given root and assigns it to the matching fragment field. unbind sets those fields
 * back to null and releases the fragment, and it can succeed only once per binding.
 */
package com.calranor.dashboard.activities.profile;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ShowProfileFragment_ViewBinding implements Unbinder {
  private ShowProfileFragment target;

  @UiThread
  public ShowProfileFragment_ViewBinding(ShowProfileFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent from the layout or the view is not of the
    // given class. The quoted field name appears in that error message.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mSubTitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'mSubTitle'", TextView.class);
    target.mInitial = Utils.findRequiredViewAsType(source, R.id.initial, "field 'mInitial'", TextView.class);
    target.mContactPhoto = Utils.findRequiredViewAsType(source, R.id.contact_photo, "field 'mContactPhoto'", CircleImageView.class);
    target.mProfileContact = Utils.findRequiredViewAsType(source, R.id.profileContact, "field 'mProfileContact'", LinearLayout.class);
    target.mProfileSms = Utils.findRequiredViewAsType(source, R.id.profileSms, "field 'mProfileSms'", LinearLayout.class);
    target.mProfileCall = Utils.findRequiredViewAsType(source, R.id.profileCall, "field 'mProfileCall'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ShowProfileFragment target = this.target;
    // Because the target is cleared below, a second unbind fails here instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference to the fragment is dropped before its fields are cleared, so this binding no
    // longer holds the fragment.
    this.target = null;

    target.mTitle = null;
    target.mSubTitle = null;
    target.mInitial = null;
    target.mContactPhoto = null;
    target.mProfileContact = null;
    target.mProfileSms = null;
    target.mProfileCall = null;
  }
}

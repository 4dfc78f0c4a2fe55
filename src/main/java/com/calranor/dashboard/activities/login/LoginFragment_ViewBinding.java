/*
 * ButterKnife view binding for LoginFragment. The constructor looks up each view in the inflated
 * layout and assigns it to the matching field. A missing or wrongly typed required view fails with
 * a message naming the field, while the optional divider line is simply left null. unbind clears
 * the target and every field, so it can run only once per binding.
 */
package com.calranor.dashboard.activities.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class LoginFragment_ViewBinding implements Unbinder {
  /**
   * Held until unbind; null marks the binding as already cleared.
   */
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has another type, and the
    // quoted field description appears in the error message.
    target.mLinearText = Utils.findRequiredViewAsType(source, R.id.linearText, "field 'mLinearText'", LinearLayout.class);
    target.mSentToTitle = Utils.findRequiredViewAsType(source, R.id.sentToTitle, "field 'mSentToTitle'", TextView.class);
    target.mSentToText = Utils.findRequiredViewAsType(source, R.id.sentTo, "field 'mSentToText'", TextView.class);
    target.notYouButton = Utils.findRequiredViewAsType(source, R.id.not_you, "field 'notYouButton'", TextView.class);
    target.mPhoneNumberTextField = Utils.findRequiredViewAsType(source, R.id.enter_phone_number, "field 'mPhoneNumberTextField'", EditText.class);
    target.mSmsCodeTextField = Utils.findRequiredViewAsType(source, R.id.enter_sms_code, "field 'mSmsCodeTextField'", EditText.class);
    target.mContinueButton = Utils.findRequiredViewAsType(source, R.id.continue_button, "field 'mContinueButton'", FrameLayout.class);
    target.mBottomLinear = Utils.findRequiredViewAsType(source, R.id.bottomLinear, "field 'mBottomLinear'", LinearLayout.class);
    target.mBottomLinearTwo = Utils.findRequiredViewAsType(source, R.id.bottomLinear2, "field 'mBottomLinearTwo'", LinearLayout.class);
    target.mProgressbar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'mProgressbar'", ProgressBar.class);
    target.mCountryCode = Utils.findRequiredViewAsType(source, R.id.countryCode, "field 'mCountryCode'", TextView.class);
    target.mPhoneLinear = Utils.findRequiredViewAsType(source, R.id.phoneLinear, "field 'mPhoneLinear'", LinearLayout.class);
    target.mHelpIcon = Utils.findRequiredViewAsType(source, R.id.helpIcon, "field 'mHelpIcon'", ImageView.class);
    // Plain lookup with no requirement, so layouts without this view leave the field null, which
    // matches its @Nullable annotation.
    target.mLine = source.findViewById(R.id.line);
    target.mCloseButton = Utils.findRequiredViewAsType(source, R.id.login_close_button, "field 'mCloseButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFragment target = this.target;
    // A second unbind throws here; LoginFragment calls it once from each onDestroyView.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the old views be freed while the retained fragment lives on, and
    // makes callbacks that arrive late see null.
    target.mLinearText = null;
    target.mSentToTitle = null;
    target.mSentToText = null;
    target.notYouButton = null;
    target.mPhoneNumberTextField = null;
    target.mSmsCodeTextField = null;
    target.mContinueButton = null;
    target.mBottomLinear = null;
    target.mBottomLinearTwo = null;
    target.mProgressbar = null;
    target.mCountryCode = null;
    target.mPhoneLinear = null;
    target.mHelpIcon = null;
    target.mLine = null;
    target.mCloseButton = null;
  }
}

/*
 * Binds views from a fragment's inflated layout into that fragment's fields, and later clears
 * them. The constructor looks up each view id under the given root view and writes the result
 * straight into the target's fields. A lookup throws if a required view is missing, or if it has
 * the wrong type. unbind() then nulls the same fields so the fragment no longer holds the views.
 * The calls run in that order, and a second unbind throws.
 */
package com.calranor.vvm.activities.greeting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class VoicemailGreetingFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields were filled; unbind() sets this to null to mark the binding as
   * cleared.
   */
  private VoicemailGreetingFragment target;

  @UiThread
  public VoicemailGreetingFragment_ViewBinding(VoicemailGreetingFragment target, View source) {
    this.target = target;

    // The three row containers are kept as plain View, so only their presence is checked, not
    // their type.
    target.mCurrentGreetingRel = Utils.findRequiredView(source, R.id.recordRel, "field 'mCurrentGreetingRel'");
    target.mPlayRel = Utils.findRequiredView(source, R.id.playRel, "field 'mPlayRel'");
    target.mDeleteRel = Utils.findRequiredView(source, R.id.deleteRel, "field 'mDeleteRel'");
    // The typed lookups also fail if the found view is not a TextView, ProgressBar or ImageView as
    // declared.
    target.mPlayTitle = Utils.findRequiredViewAsType(source, R.id.playGreetingTitle, "field 'mPlayTitle'", TextView.class);
    target.mCurrentGreetingHeader = Utils.findRequiredViewAsType(source, R.id.currentGreetingHeader, "field 'mCurrentGreetingHeader'", TextView.class);
    target.mPlayComment = Utils.findRequiredViewAsType(source, R.id.playGreetingComment, "field 'mPlayComment'", TextView.class);
    target.progressBarLoading = Utils.findRequiredViewAsType(source, R.id.progressBarLoading, "field 'progressBarLoading'", ProgressBar.class);
    target.progressBarPlaying = Utils.findRequiredViewAsType(source, R.id.progressBarPlaying, "field 'progressBarPlaying'", ProgressBar.class);
    target.mPlayGreetingIcon = Utils.findRequiredViewAsType(source, R.id.playGreetingIcon, "field 'mPlayGreetingIcon'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoicemailGreetingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This is cleared before the fields are, so a repeated unbind stops at the check above.
    this.target = null;

    target.mCurrentGreetingRel = null;
    target.mPlayRel = null;
    target.mDeleteRel = null;
    target.mPlayTitle = null;
    target.mCurrentGreetingHeader = null;
    target.mPlayComment = null;
    target.progressBarLoading = null;
    target.progressBarPlaying = null;
    target.mPlayGreetingIcon = null;
  }
}

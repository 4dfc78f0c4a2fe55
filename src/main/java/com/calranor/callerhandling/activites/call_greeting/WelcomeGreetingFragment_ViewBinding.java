/*
 * Connects a WelcomeGreetingFragment to the views of its inflated layout. The constructor looks up
 * each id in the given root view and writes the result into the matching fragment field. unbind
 * clears those same fields again, so the two methods must stay in step: a field added to one
 * belongs in the other.
 */
package com.calranor.callerhandling.activites.call_greeting;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class WelcomeGreetingFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields were filled in. unbind sets it to null, and that null is how a second
   * unbind call is detected.
   */
  private WelcomeGreetingFragment target;

  @UiThread
  public WelcomeGreetingFragment_ViewBinding(WelcomeGreetingFragment target, View source) {
    this.target = target;

    // Butterknife's Utils throws if the id is absent from source, and the quoted text names the
    // field in the error. The AsType calls also cast to the given class, so a view of another type
    // fails here rather than later inside the fragment.
    target.mCurrentGreetingRel = Utils.findRequiredView(source, R.id.recordRel, "field 'mCurrentGreetingRel'");
    target.mPlayRel = Utils.findRequiredView(source, R.id.playRel, "field 'mPlayRel'");
    target.mPlayTitle = Utils.findRequiredViewAsType(source, R.id.playGreetingTitle, "field 'mPlayTitle'", TextView.class);
    target.mCurrentGreetingHeader = Utils.findRequiredViewAsType(source, R.id.currentGreetingHeader, "field 'mCurrentGreetingHeader'", TextView.class);
    target.mGreetingOnOff = Utils.findRequiredViewAsType(source, R.id.on_off_text, "field 'mGreetingOnOff'", TextView.class);
    target.mPlayComment = Utils.findRequiredViewAsType(source, R.id.playGreetingComment, "field 'mPlayComment'", TextView.class);
    target.mActivateSwitch = Utils.findRequiredViewAsType(source, R.id.on_off_switch, "field 'mActivateSwitch'", SwitchCompat.class);
    target.progressBarLoading = Utils.findRequiredViewAsType(source, R.id.progressBarLoading, "field 'progressBarLoading'", ProgressBar.class);
    target.progressBarPlaying = Utils.findRequiredViewAsType(source, R.id.progressBarPlaying, "field 'progressBarPlaying'", ProgressBar.class);
    target.mPlayGreetingIcon = Utils.findRequiredViewAsType(source, R.id.playGreetingIcon, "field 'mPlayGreetingIcon'", ImageView.class);
    target.mEmptyState = Utils.findRequiredViewAsType(source, R.id.emptyState, "field 'mEmptyState'", LinearLayout.class);
    target.mEmptyIcon = Utils.findRequiredViewAsType(source, R.id.esIcon, "field 'mEmptyIcon'", ImageView.class);
    target.mEsText = Utils.findRequiredViewAsType(source, R.id.esText, "field 'mEsText'", TextView.class);
    target.mNoGreeting = Utils.findRequiredViewAsType(source, R.id.no_greeting, "field 'mNoGreeting'", RelativeLayout.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.greeting_message_progressbar, "field 'loadingBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    WelcomeGreetingFragment target = this.target;
    // Unbinding twice is an error. The first call clears target, so a second call reaches this
    // throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling every bound field means the fragment no longer refers to views from the layout it
    // was bound to.
    target.mCurrentGreetingRel = null;
    target.mPlayRel = null;
    target.mPlayTitle = null;
    target.mCurrentGreetingHeader = null;
    target.mGreetingOnOff = null;
    target.mPlayComment = null;
    target.mActivateSwitch = null;
    target.progressBarLoading = null;
    target.progressBarPlaying = null;
    target.mPlayGreetingIcon = null;
    target.mEmptyState = null;
    target.mEmptyIcon = null;
    target.mEsText = null;
    target.mNoGreeting = null;
    target.loadingBar = null;
  }
}

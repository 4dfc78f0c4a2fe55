/*
 * Binds SpeakActivity's eight view fields by id and clears them on unbind. The one-argument
 * constructor searches from the window's decor view, so it can only find views after the
 * activity's content is in place; the two-argument form searches the given view. Every lookup is
 * required and is cast to its field's widget type. unbind works once: it takes target, sets it to
 * null and then nulls each field, so any later call throws.
 */
package com.calranor.callerhandling.activites.key_menu.speak;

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

public class SpeakActivity_ViewBinding implements Unbinder {
  private SpeakActivity target;

  @UiThread
  public SpeakActivity_ViewBinding(SpeakActivity target) {
    // Delegates using the decor view, the window's root view, which contains the activity's
    // content.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SpeakActivity_ViewBinding(SpeakActivity target, View source) {
    this.target = target;

    target.recordRel = Utils.findRequiredViewAsType(source, R.id.recordRel, "field 'recordRel'", RelativeLayout.class);
    target.playRel = Utils.findRequiredViewAsType(source, R.id.playRel, "field 'playRel'", RelativeLayout.class);
    target.currentSpeakTitle = Utils.findRequiredViewAsType(source, R.id.currentSpeakTitle, "field 'currentSpeakTitle'", TextView.class);
    // Field and id names differ here: mPlayTitle is bound to playText, and below mPlayComment is
    // bound to playGreetingComment.
    target.mPlayTitle = Utils.findRequiredViewAsType(source, R.id.playText, "field 'mPlayTitle'", TextView.class);
    target.progressBarLoading = Utils.findRequiredViewAsType(source, R.id.progressBarLoading, "field 'progressBarLoading'", ProgressBar.class);
    target.progressBarPlaying = Utils.findRequiredViewAsType(source, R.id.progressBarPlaying, "field 'progressBarPlaying'", ProgressBar.class);
    target.mPlayGreetingIcon = Utils.findRequiredViewAsType(source, R.id.playGreetingIcon, "field 'mPlayGreetingIcon'", ImageView.class);
    target.mPlayComment = Utils.findRequiredViewAsType(source, R.id.playGreetingComment, "field 'mPlayComment'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpeakActivity target = this.target;
    // Stops a second unbind, since the first call nulls target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recordRel = null;
    target.playRel = null;
    target.currentSpeakTitle = null;
    target.mPlayTitle = null;
    target.progressBarLoading = null;
    target.progressBarPlaying = null;
    target.mPlayGreetingIcon = null;
    target.mPlayComment = null;
  }
}

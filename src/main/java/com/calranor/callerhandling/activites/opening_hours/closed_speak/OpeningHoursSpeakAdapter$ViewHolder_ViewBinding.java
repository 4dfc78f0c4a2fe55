/*
 * Looks up the five views of a speak row and stores them in the row holder's fields, then clears
 * those fields again on unbind. The constructor fills every field at once, so the holder can be
 * used as soon as it returns. Unbind may run only once: it drops the kept holder, and a second
 * call throws.
 */
package com.calranor.callerhandling.activites.opening_hours.closed_speak;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class OpeningHoursSpeakAdapter$ViewHolder_ViewBinding implements Unbinder {
  private OpeningHoursSpeakAdapter.ViewHolder target;

  @UiThread
  public OpeningHoursSpeakAdapter$ViewHolder_ViewBinding(OpeningHoursSpeakAdapter.ViewHolder target,
      View source) {
    this.target = target;

    // Each lookup throws, naming the quoted field, if the row has no view with that id or the view
    // has another type.
    target.mImage = Utils.findRequiredViewAsType(source, R.id.img, "field 'mImage'", CircleImageView.class);
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.moreButton = Utils.findRequiredViewAsType(source, R.id.more_button, "field 'moreButton'", ImageView.class);
    target.progressBarLoading = Utils.findRequiredViewAsType(source, R.id.progressBarLoading, "field 'progressBarLoading'", ProgressBar.class);
    target.progressBarPlaying = Utils.findRequiredViewAsType(source, R.id.progressBarPlaying, "field 'progressBarPlaying'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpeningHoursSpeakAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mImage = null;
    target.mTitle = null;
    target.moreButton = null;
    target.progressBarLoading = null;
    target.progressBarPlaying = null;
  }
}

/*
 * Looks up the three views the activity uses by id and stores them in its fields, then sets them
 * back to null on unbind. The one-argument constructor searches the window's decor view; the
 * two-argument one searches a given root. Each lookup fails if the view is missing or of the wrong
 * type.
 */
package com.calranor.callerhandling.activites.opening_hours.closed_speak;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class OpeningHoursSpeakActivity_ViewBinding implements Unbinder {
  private OpeningHoursSpeakActivity target;

  @UiThread
  public OpeningHoursSpeakActivity_ViewBinding(OpeningHoursSpeakActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpeningHoursSpeakActivity_ViewBinding(OpeningHoursSpeakActivity target, View source) {
    this.target = target;

    target.recordRel = Utils.findRequiredViewAsType(source, R.id.recordRel, "field 'recordRel'", RelativeLayout.class);
    target.currentSpeakTitle = Utils.findRequiredViewAsType(source, R.id.currentSpeakTitle, "field 'currentSpeakTitle'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpeningHoursSpeakActivity target = this.target;
    // unbind may run only once; a second call finds target null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recordRel = null;
    target.currentSpeakTitle = null;
    target.mRecyclerView = null;
  }
}

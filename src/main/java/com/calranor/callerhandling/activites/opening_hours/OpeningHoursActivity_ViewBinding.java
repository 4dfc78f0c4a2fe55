/*
 * Binds the four views of OpeningHoursActivity by id into its fields, looking them up in the
 * window's decor view unless a source view is given. Each lookup requires the view to exist with
 * the expected type. unbind clears the same fields and works once; a second call throws.
 */
package com.calranor.callerhandling.activites.opening_hours;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class OpeningHoursActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a repeated unbind is detected.
   */
  private OpeningHoursActivity target;

  @UiThread
  public OpeningHoursActivity_ViewBinding(OpeningHoursActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public OpeningHoursActivity_ViewBinding(OpeningHoursActivity target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);
    target.mClosedHoursRel = Utils.findRequiredViewAsType(source, R.id.closedHoursRel, "field 'mClosedHoursRel'", RelativeLayout.class);
    target.mSwitch = Utils.findRequiredViewAsType(source, R.id.on_off_switch, "field 'mSwitch'", SwitchCompat.class);
    target.mSwitchText = Utils.findRequiredViewAsType(source, R.id.on_off_text, "field 'mSwitchText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OpeningHoursActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.mClosedHoursRel = null;
    target.mSwitch = null;
    target.mSwitchText = null;
  }
}

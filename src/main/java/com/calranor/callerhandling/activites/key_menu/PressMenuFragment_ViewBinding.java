/*
 * Connects PressMenuFragment's view fields to views in its inflated layout, found by id, and
 * clears them again. The constructor looks up each id with findRequiredViewAsType, which fails if
 * the view is missing or has another type, naming the field in the message. unbind nulls every
 * field and may run only once for each binding.
 */
package com.calranor.callerhandling.activites.key_menu;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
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

public class PressMenuFragment_ViewBinding implements Unbinder {
  private PressMenuFragment target;

  @UiThread
  public PressMenuFragment_ViewBinding(PressMenuFragment target, View source) {
    this.target = target;

    // Each lookup searches the given source view, so the layout must contain all ten ids.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'recyclerView'", RecyclerView.class);
    target.fabAdd = Utils.findRequiredViewAsType(source, R.id.fabAdd, "field 'fabAdd'", FloatingActionButton.class);
    target.onOffSwitch = Utils.findRequiredViewAsType(source, R.id.on_off_switch, "field 'onOffSwitch'", SwitchCompat.class);
    target.onOffText = Utils.findRequiredViewAsType(source, R.id.on_off_text, "field 'onOffText'", TextView.class);
    target.speakButton = Utils.findRequiredViewAsType(source, R.id.speakButton, "field 'speakButton'", RelativeLayout.class);
    target.alertImage = Utils.findRequiredViewAsType(source, R.id.alertImage, "field 'alertImage'", ImageView.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.key_menu_progressbar, "field 'loadingBar'", ProgressBar.class);
    target.mEmptyState = Utils.findRequiredViewAsType(source, R.id.emptyState, "field 'mEmptyState'", LinearLayout.class);
    target.mEmptyIcon = Utils.findRequiredViewAsType(source, R.id.esIcon, "field 'mEmptyIcon'", ImageView.class);
    target.mEsText = Utils.findRequiredViewAsType(source, R.id.esText, "field 'mEsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied and the field cleared first, so a second unbind finds null and throws
    // instead of clearing twice.
    PressMenuFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.fabAdd = null;
    target.onOffSwitch = null;
    target.onOffText = null;
    target.speakButton = null;
    target.alertImage = null;
    target.loadingBar = null;
    target.mEmptyState = null;
    target.mEmptyIcon = null;
    target.mEsText = null;
  }
}

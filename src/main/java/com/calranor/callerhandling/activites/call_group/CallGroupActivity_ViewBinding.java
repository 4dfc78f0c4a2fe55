/*
 * Binds the call group screen's views to fields of CallGroupActivity and clears them on unbind.
 * The one-argument constructor searches the activity's whole window. The two-argument one searches
 * under any given root and fills twelve fields, each required. unbind may run once only and nulls
 * the same fields in the same set.
 */
package com.calranor.callerhandling.activites.call_group;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import de.hdodenhof.circleimageview.CircleImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

/**
 * Binds the annotated views of CallGroupActivity and clears them again on unbind.
 */
public class CallGroupActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind, which is how a repeated unbind is detected.
   */
  private CallGroupActivity target;

  @UiThread
  public CallGroupActivity_ViewBinding(CallGroupActivity target) {
    // The decor view is the root of the whole window, so setContentView must already have run or
    // every required lookup fails.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CallGroupActivity_ViewBinding(CallGroupActivity target, View source) {
    this.target = target;

    target.onOffSwitch = Utils.findRequiredViewAsType(source, R.id.on_off_switch, "field 'onOffSwitch'", SwitchCompat.class);
    // Bound as a plain View with no cast, so any view type under callMethodButton is accepted.
    target.mMethodButton = Utils.findRequiredView(source, R.id.callMethodButton, "field 'mMethodButton'");
    target.mMethodDescription = Utils.findRequiredViewAsType(source, R.id.callMethodDescription, "field 'mMethodDescription'", TextView.class);
    target.mCircleImage = Utils.findRequiredViewAsType(source, R.id.circleImage, "field 'mCircleImage'", CircleImageView.class);
    target.mNumberText = Utils.findRequiredViewAsType(source, R.id.numberText, "field 'mNumberText'", TextView.class);
    target.myrecyclerview = Utils.findRequiredViewAsType(source, R.id.rvList, "field 'myrecyclerview'", RecyclerView.class);
    target.mEmptyState = Utils.findRequiredViewAsType(source, R.id.emptyState, "field 'mEmptyState'", LinearLayout.class);
    target.mEmptyStateText = Utils.findRequiredViewAsType(source, R.id.esText, "field 'mEmptyStateText'", TextView.class);
    // The field named mDndIcon is filled from the esIcon view inside the empty state block.
    target.mDndIcon = Utils.findRequiredViewAsType(source, R.id.esIcon, "field 'mDndIcon'", ImageView.class);
    target.mMemberCountText = Utils.findRequiredViewAsType(source, R.id.memberCountText, "field 'mMemberCountText'", TextView.class);
    target.fabAdd = Utils.findRequiredViewAsType(source, R.id.fabAdd, "field 'fabAdd'", FloatingActionButton.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.call_group_progressbar, "field 'loadingBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CallGroupActivity target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Dropping these references stops the activity from holding views after unbind; any use of
    // them afterwards sees null.
    target.onOffSwitch = null;
    target.mMethodButton = null;
    target.mMethodDescription = null;
    target.mCircleImage = null;
    target.mNumberText = null;
    target.myrecyclerview = null;
    target.mEmptyState = null;
    target.mEmptyStateText = null;
    target.mDndIcon = null;
    target.mMemberCountText = null;
    target.fabAdd = null;
    target.loadingBar = null;
  }
}

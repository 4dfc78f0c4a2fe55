/*
 * Connects the voicemail overview fragment's view fields to the views under its root by id and
 * clears them on unbind. Only the explicit-source constructor exists, so the caller passes the
 * fragment's inflated root view; each lookup goes through Utils.findRequiredViewAsType, which
 * throws when an id is absent or the view has the wrong type, so the layout must hold all eleven
 * views. After unbind every field is null, so fragment code must not touch these views afterwards,
 * and a second unbind throws IllegalStateException.
 */
package com.calranor.vvm.activities.main;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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

public class VoicemailOverviewFragment_ViewBinding implements Unbinder {
  private VoicemailOverviewFragment target;

  @UiThread
  public VoicemailOverviewFragment_ViewBinding(VoicemailOverviewFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.voicemail_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mSearchRoot = Utils.findRequiredViewAsType(source, R.id.searchRoot, "field 'mSearchRoot'", LinearLayout.class);
    target.mSearchIcon = Utils.findRequiredViewAsType(source, R.id.searchIcon, "field 'mSearchIcon'", ImageView.class);
    target.mSearchText = Utils.findRequiredViewAsType(source, R.id.searchText, "field 'mSearchText'", EditText.class);
    target.mFrameContent = Utils.findRequiredViewAsType(source, R.id.frameContent, "field 'mFrameContent'", FrameLayout.class);
    target.mEmptyStateIcon = Utils.findRequiredViewAsType(source, R.id.esIcon, "field 'mEmptyStateIcon'", ImageView.class);
    target.mEmptyState = Utils.findRequiredViewAsType(source, R.id.emptyState, "field 'mEmptyState'", LinearLayout.class);
    target.mEmptyStateText = Utils.findRequiredViewAsType(source, R.id.esText, "field 'mEmptyStateText'", TextView.class);
    // loadingBar and mPlayerFrame are looked up in the same source as the list views, so the
    // player container has to be part of the fragment's own layout.
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.voicemail_progressbar, "field 'loadingBar'", ProgressBar.class);
    target.mPlayerFrame = Utils.findRequiredViewAsType(source, R.id.player_fragment, "field 'mPlayerFrame'", FrameLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VoicemailOverviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.mSwipeLayout = null;
    target.mSearchRoot = null;
    target.mSearchIcon = null;
    target.mSearchText = null;
    target.mFrameContent = null;
    target.mEmptyStateIcon = null;
    target.mEmptyState = null;
    target.mEmptyStateText = null;
    target.loadingBar = null;
    target.mPlayerFrame = null;
  }
}

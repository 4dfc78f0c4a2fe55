/*
 * Connects the fragment's annotated view fields to views in the inflated layout, and clears them
 * again. The constructor looks up each id in the source view and casts it to the field's type;
 * Utils.findRequiredViewAsType throws when a view is missing or of another type, naming the field
 * in its message. unbind sets every field and the target to null, and any later call throws
 * IllegalStateException.
 */
package com.calranor.bulkactions.threadedvoicemail;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class ThreadedVoicemailFragment_ViewBinding implements Unbinder {
  /**
   * Non-null until unbind runs; a null here is how a repeated unbind is detected.
   */
  private ThreadedVoicemailFragment target;

  @UiThread
  public ThreadedVoicemailFragment_ViewBinding(ThreadedVoicemailFragment target, View source) {
    this.target = target;

    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.frameContent, "field 'frameLayout'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.voicemail_threads_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.mSwipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'mSwipeLayout'", SwipeRefreshLayout.class);
    target.mSearchRoot = Utils.findRequiredViewAsType(source, R.id.searchRoot, "field 'mSearchRoot'", LinearLayout.class);
    target.mSearchIcon = Utils.findRequiredViewAsType(source, R.id.searchIcon, "field 'mSearchIcon'", ImageView.class);
    target.mSearchText = Utils.findRequiredViewAsType(source, R.id.searchText, "field 'mSearchText'", EditText.class);
    target.mEmptyState = Utils.findRequiredViewAsType(source, R.id.emptyState, "field 'mEmptyState'", LinearLayout.class);
    target.mEmptyIcon = Utils.findRequiredViewAsType(source, R.id.esIcon, "field 'mEmptyIcon'", ImageView.class);
    target.mEsText = Utils.findRequiredViewAsType(source, R.id.esText, "field 'mEsText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ThreadedVoicemailFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so the guard above catches any second call.
    this.target = null;

    target.frameLayout = null;
    target.recyclerView = null;
    target.mSwipeLayout = null;
    target.mSearchRoot = null;
    target.mSearchIcon = null;
    target.mSearchText = null;
    target.mEmptyState = null;
    target.mEmptyIcon = null;
    target.mEsText = null;
  }
}

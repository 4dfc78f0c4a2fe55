/*
 * Binds the bulk-action voicemail fragment's views and later releases them. The constructor looks
 * up each view under the given root by id and writes it into a field of the fragment. unbind runs
 * once, after binding, and nulls the same fields.
 */
package com.calranor.bulkactions;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

/**
 * Binds the fragment's views. Every view is required, so a layout without any of these ids fails
 * with an exception while binding.
 */
public class BulkActionVoicemailFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind. Clearing it lets a second unbind call be detected.
   */
  private BulkActionVoicemailFragment target;

  @UiThread
  public BulkActionVoicemailFragment_ViewBinding(BulkActionVoicemailFragment target, View source) {
    this.target = target;

    // Butter Knife's Utils reports a failed lookup with the field name passed here, so a broken
    // layout points to the field that could not be filled.
    target.mFrameContent = Utils.findRequiredViewAsType(source, R.id.frameContent, "field 'mFrameContent'", FrameLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.voicemail_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.voicemail_progressbar, "field 'progressBar'", ProgressBar.class);
    target.bottomMenuLayout = Utils.findRequiredViewAsType(source, R.id.bottom_menu, "field 'bottomMenuLayout'", RelativeLayout.class);
    target.deleteVoicemailButton = Utils.findRequiredViewAsType(source, R.id.delete_voicemail, "field 'deleteVoicemailButton'", ImageView.class);
    target.lockVoicemailButton = Utils.findRequiredViewAsType(source, R.id.lock_voicemail, "field 'lockVoicemailButton'", ImageView.class);
    target.unlockVoicemailButton = Utils.findRequiredViewAsType(source, R.id.unlock_voicemail, "field 'unlockVoicemailButton'", ImageView.class);
    target.deleteBulkActionsLayout = Utils.findRequiredViewAsType(source, R.id.delete_button_layout, "field 'deleteBulkActionsLayout'", RelativeLayout.class);
    target.lockBulkActionsLayout = Utils.findRequiredViewAsType(source, R.id.lock_button_layout, "field 'lockBulkActionsLayout'", RelativeLayout.class);
    target.unlockBulkActionsLayout = Utils.findRequiredViewAsType(source, R.id.unlock_button_layout, "field 'unlockBulkActionsLayout'", RelativeLayout.class);
    target.shareBulkActionsLayout = Utils.findRequiredViewAsType(source, R.id.share_button_layout, "field 'shareBulkActionsLayout'", RelativeLayout.class);
    target.shareBulkActionsButton = Utils.findRequiredViewAsType(source, R.id.share_voicemail, "field 'shareBulkActionsButton'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy keeps the fragment reachable while the field is nulled first.
    BulkActionVoicemailFragment target = this.target;
    // Unbind is single-use; call it once when the fragment's view is destroyed.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling the field before clearing the views makes any later unbind call throw instead of
    // clearing twice.
    this.target = null;

    // Clears each reference so the fragment does not hold the destroyed view tree after unbind.
    target.mFrameContent = null;
    target.recyclerView = null;
    target.swipeLayout = null;
    target.progressBar = null;
    target.bottomMenuLayout = null;
    target.deleteVoicemailButton = null;
    target.lockVoicemailButton = null;
    target.unlockVoicemailButton = null;
    target.deleteBulkActionsLayout = null;
    target.lockBulkActionsLayout = null;
    target.unlockBulkActionsLayout = null;
    target.shareBulkActionsLayout = null;
    target.shareBulkActionsButton = null;
  }
}

/*
 * Connects the views of a SpecificConversationFragment's layout to that fragment's fields, and
 * later disconnects them. The constructor finds ten views inside the given root view by resource
 * id, checks each one against the expected widget class, and writes it straight onto the fragment.
 * The fragment can use those fields only after this object exists. unbind reverses this by nulling
 * the same ten fields and dropping the fragment reference, so a second call fails. Both steps are
 * marked for the UI thread.
 */
package com.calranor.storage.activities.recordings;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class SpecificConversationFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled in. unbind sets this to null, and that null is how a
   * repeated unbind is detected.
   */
  private SpecificConversationFragment target;

  @UiThread
  public SpecificConversationFragment_ViewBinding(SpecificConversationFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the given class;
    // the quoted field text only labels that error. So a layout that drops one of these ids fails
    // here, not later with a null field.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.specific_conversation_recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipe_container, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.specific_conversation_progressbar, "field 'progressBar'", ProgressBar.class);
    target.bottomMenuLayout = Utils.findRequiredViewAsType(source, R.id.bottom_menu, "field 'bottomMenuLayout'", RelativeLayout.class);
    target.deleteRecordingsButton = Utils.findRequiredViewAsType(source, R.id.delete_recording, "field 'deleteRecordingsButton'", ImageView.class);
    target.lockRecordingsButton = Utils.findRequiredViewAsType(source, R.id.lock_recording, "field 'lockRecordingsButton'", ImageView.class);
    target.unlockRecordingsButton = Utils.findRequiredViewAsType(source, R.id.unlock_recording, "field 'unlockRecordingsButton'", ImageView.class);
    target.deleteRecordingsLayout = Utils.findRequiredViewAsType(source, R.id.delete_button_layout, "field 'deleteRecordingsLayout'", RelativeLayout.class);
    target.lockRecordingsLayout = Utils.findRequiredViewAsType(source, R.id.lock_button_layout, "field 'lockRecordingsLayout'", RelativeLayout.class);
    target.unlockRecordingsLayout = Utils.findRequiredViewAsType(source, R.id.unlock_button_layout, "field 'unlockRecordingsLayout'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SpecificConversationFragment target = this.target;
    // Reading the field into a local first lets the reference be cleared before the fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeLayout = null;
    target.progressBar = null;
    target.bottomMenuLayout = null;
    target.deleteRecordingsButton = null;
    target.lockRecordingsButton = null;
    target.unlockRecordingsButton = null;
    target.deleteRecordingsLayout = null;
    target.lockRecordingsLayout = null;
    target.unlockRecordingsLayout = null;
  }
}

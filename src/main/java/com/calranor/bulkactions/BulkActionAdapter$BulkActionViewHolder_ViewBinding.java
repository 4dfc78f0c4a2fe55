/*
 * Generated view binding that fills a BulkActionViewHolder's four view fields from a row view and
 * clears them again on unbind. Each lookup is optional, so a row layout without one of these ids
 * leaves that field null instead of failing.
 */
package com.calranor.bulkactions;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.calranor.vvm.R;

public class BulkActionAdapter$BulkActionViewHolder_ViewBinding implements Unbinder {
  private BulkActionAdapter.BulkActionViewHolder target;

  @UiThread
  public BulkActionAdapter$BulkActionViewHolder_ViewBinding(BulkActionAdapter.BulkActionViewHolder target,
      View source) {
    this.target = target;

    // The string names the field only for error messages; when the id is absent from source, the
    // field gets null.
    target.bulkSelectItem = Utils.findOptionalViewAsType(source, R.id.select_recording, "field 'bulkSelectItem'", ImageView.class);
    target.bulkContextMenu = Utils.findOptionalViewAsType(source, R.id.message_context_menu, "field 'bulkContextMenu'", ImageView.class);
    target.bulkSelectLayout = Utils.findOptionalViewAsType(source, R.id.select_layout, "field 'bulkSelectLayout'", RelativeLayout.class);
    target.swipeRevealLayout = Utils.findOptionalViewAsType(source, R.id.swipe_reveal_layout, "field 'swipeRevealLayout'", SwipeRevealLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BulkActionAdapter.BulkActionViewHolder target = this.target;
    // A second unbind fails at this point, because target is cleared just below before the fields
    // are nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bulkSelectItem = null;
    target.bulkContextMenu = null;
    target.bulkSelectLayout = null;
    target.swipeRevealLayout = null;
  }
}

/*
 * Binds the key-menu fragment's description text, key list and spinner from its inflated layout
 * into the fragment's fields. unbind sets them to null again, which lets the fragment's null check
 * on the spinner see that the view is gone. Calling unbind twice throws, because the first call
 * clears the stored target.
 */
package com.calranor.tablet.switchboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class TabletSwitchboardVRNotInCallFragment_ViewBinding implements Unbinder {
  private TabletSwitchboardVRNotInCallFragment target;

  @UiThread
  public TabletSwitchboardVRNotInCallFragment_ViewBinding(TabletSwitchboardVRNotInCallFragment target,
      View source) {
    this.target = target;

    target.mKeyMenuSectionText = Utils.findRequiredViewAsType(source, R.id.switchboard_key_menu_section_description, "field 'mKeyMenuSectionText'", TextView.class);
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.switchboard_key_menu_recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.mLoadingBar = Utils.findRequiredViewAsType(source, R.id.key_menu_progressbar, "field 'mLoadingBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TabletSwitchboardVRNotInCallFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKeyMenuSectionText = null;
    target.mRecyclerView = null;
    target.mLoadingBar = null;
  }
}

/*
 * Binds the views for ApprovedDevicesFragment. The constructor finds both required views by id in
 * the inflated layout and writes them into the fragment's fields. unbind sets those fields back to
 * null and drops the reference to the fragment.
 */
package com.calranor.dashboard.activities.revoke_tokens;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class ApprovedDevicesFragment_ViewBinding implements Unbinder {
  private ApprovedDevicesFragment target;

  @UiThread
  public ApprovedDevicesFragment_ViewBinding(ApprovedDevicesFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerview, "field 'mRecyclerView'", RecyclerView.class);
    target.loadingBar = Utils.findRequiredViewAsType(source, R.id.approved_devices_progressbar, "field 'loadingBar'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ApprovedDevicesFragment target = this.target;
    // Calling unbind a second time throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.loadingBar = null;
  }
}

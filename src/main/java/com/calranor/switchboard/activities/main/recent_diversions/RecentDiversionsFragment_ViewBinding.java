/*
 * Links the fragment's four view fields to views in an inflated layout and clears them again. The
 * constructor looks up each view by id and fails if a view is absent or has the wrong type. unbind
 * nulls the same fields and can run only once for each binding.
 */
package com.calranor.switchboard.activities.main.recent_diversions;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class RecentDiversionsFragment_ViewBinding implements Unbinder {
  private RecentDiversionsFragment target;

  @UiThread
  public RecentDiversionsFragment_ViewBinding(RecentDiversionsFragment target, View source) {
    this.target = target;

    target.listView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'listView'", ListView.class);
    target.mEmptyStateIcon = Utils.findRequiredViewAsType(source, R.id.esIcon, "field 'mEmptyStateIcon'", ImageView.class);
    target.mEmptyStateView = Utils.findRequiredView(source, R.id.emptyState, "field 'mEmptyStateView'");
    target.mEmptyStateText = Utils.findRequiredViewAsType(source, R.id.esText, "field 'mEmptyStateText'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RecentDiversionsFragment target = this.target;
    // A second call throws here, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.listView = null;
    target.mEmptyStateIcon = null;
    target.mEmptyStateView = null;
    target.mEmptyStateText = null;
  }
}

/*
 * Connects the queue fragment to its layout. The constructor looks up each id in the inflated root
 * view and stores that view, cast to its type, in the matching fragment field, and unbind clears
 * those fields again. The fragment gets this object from ButterKnife.bind in onCreateView and
 * calls unbind in onDestroyView. After that, its null checks on queueLoading can tell that the
 * view is gone.
 */
package com.calranor.tablet.switchboard;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calranor.vvm.R;

public class TabletSwitchboardQueueFragment_ViewBinding implements Unbinder {
    private TabletSwitchboardQueueFragment target;

    @UiThread
    public TabletSwitchboardQueueFragment_ViewBinding(TabletSwitchboardQueueFragment target, View source) {
        this.target = target;

        target.queueHeaderText = Utils.findRequiredViewAsType(source, R.id.switchboard_queue_text, "field 'queueHeaderText'", TextView.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.switchboard_queue_recyclerview, "field 'recyclerView'", RecyclerView.class);
        target.emptyStateView = Utils.findRequiredView(source, R.id.empty_state_layout, "field 'emptyStateView'");
        target.disabledLayout = Utils.findRequiredView(source, R.id.queue_disabled_layout, "field 'disabledLayout'");
        target.enableText = Utils.findRequiredViewAsType(source, R.id.queue_enable_text, "field 'enableText'", TextView.class);
        target.enableSwitch = Utils.findRequiredViewAsType(source, R.id.queue_enable_switch, "field 'enableSwitch'", SwitchCompat.class);
        target.enableLoading = Utils.findRequiredViewAsType(source, R.id.queue_enable_loading_bar, "field 'enableLoading'", ProgressBar.class);
        target.queueLoading = Utils.findRequiredViewAsType(source, R.id.queue_loading_bar, "field 'queueLoading'", ProgressBar.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TabletSwitchboardQueueFragment target = this.target;
        // A second call throws because the first call already cleared target.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.queueHeaderText = null;
        target.recyclerView = null;
        target.emptyStateView = null;
        target.disabledLayout = null;
        target.enableText = null;
        target.enableSwitch = null;
        target.enableLoading = null;
        target.queueLoading = null;
    }
}

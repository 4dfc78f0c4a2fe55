/*
 * Binds the month header holder's titleHeader field to the header_title TextView through
 * ButterKnife. The base bulk-action binding runs first, and unbind clears the field again.
 */
package com.calranor.dashboard.activities.notifications;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.calranor.bulkactions.BulkActionAdapter$BulkActionViewHolder_ViewBinding;
import com.calranor.vvm.R;

public class NotificationAdapter$HeaderItemViewHolder_ViewBinding
        extends BulkActionAdapter$BulkActionViewHolder_ViewBinding {
    private NotificationAdapter.HeaderItemViewHolder target;

    @UiThread
    public NotificationAdapter$HeaderItemViewHolder_ViewBinding(NotificationAdapter.HeaderItemViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // Throws while the holder is built if header_title is missing from the row or is not a
        // TextView.
        target.titleHeader = Utils.findRequiredViewAsType(source, R.id.header_title, "field 'titleHeader'", TextView.class);
    }

    @Override
    public void unbind() {
        NotificationAdapter.HeaderItemViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Nulling target first means a repeated unbind throws. The base binding is released last,
        // which reverses the constructor's order.
        this.target = null;

        target.titleHeader = null;

        super.unbind();
    }
}

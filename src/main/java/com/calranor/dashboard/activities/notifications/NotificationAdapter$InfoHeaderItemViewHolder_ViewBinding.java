/*
 * Binds the info header holder's titleHeader field to the notifications_info_text TextView through
 * ButterKnife and clears it on unbind. The field has the same name as in the month header's
 * binding, but it is bound to a different view id.
 */
package com.calranor.dashboard.activities.notifications;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.calranor.bulkactions.BulkActionAdapter$BulkActionViewHolder_ViewBinding;
import com.calranor.vvm.R;

public class NotificationAdapter$InfoHeaderItemViewHolder_ViewBinding
        extends BulkActionAdapter$BulkActionViewHolder_ViewBinding {
    private NotificationAdapter.InfoHeaderItemViewHolder target;

    @UiThread
    public NotificationAdapter$InfoHeaderItemViewHolder_ViewBinding(NotificationAdapter.InfoHeaderItemViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // Throws at construction if the row lacks notifications_info_text or if that view is not a
        // TextView.
        target.titleHeader = Utils.findRequiredViewAsType(source, R.id.notifications_info_text, "field 'titleHeader'", TextView.class);
    }

    @Override
    public void unbind() {
        NotificationAdapter.InfoHeaderItemViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target before the fields makes unbind one-shot: a second call finds null and
        // throws.
        this.target = null;

        target.titleHeader = null;

        super.unbind();
    }
}

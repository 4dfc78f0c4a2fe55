/*
 * Wires the notification row's thirteen views into the matching fields of the notification view
 * holder through ButterKnife, and nulls them all again on unbind. The constructor chains to the
 * bulk-action base binding first and then looks each view up by id. unbind clears the target
 * reference before the fields, so a second call throws, and it ends by letting the base class
 * release its own bindings.
 */
package com.calranor.dashboard.activities.notifications;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.calranor.bulkactions.BulkActionAdapter$BulkActionViewHolder_ViewBinding;
import com.calranor.views.TextViewExtraBold;
import com.calranor.vvm.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationAdapter$NotificationViewHolder_ViewBinding
        extends BulkActionAdapter$BulkActionViewHolder_ViewBinding {
    private NotificationAdapter.NotificationViewHolder target;

    @UiThread
    public NotificationAdapter$NotificationViewHolder_ViewBinding(NotificationAdapter.NotificationViewHolder target, View source) {
        super(target, source);

        this.target = target;

        // Each lookup throws if the id is missing from the row or the view is not of the requested
        // class. A layout change that drops or retypes one of these ids therefore fails when the
        // holder is created, not later at bind time. The quoted field name only labels that error.
        target.notificationLayout = Utils.findRequiredViewAsType(source, R.id.notification_item_layout, "field 'notificationLayout'", RelativeLayout.class);
        target.callButton = Utils.findRequiredViewAsType(source, R.id.call_notification, "field 'callButton'", ImageView.class);
        target.selectLayout = Utils.findRequiredViewAsType(source, R.id.notification_select_layout, "field 'selectLayout'", RelativeLayout.class);
        target.selectNotificationIcon = Utils.findRequiredViewAsType(source, R.id.select_notification_icon, "field 'selectNotificationIcon'", ImageView.class);
        target.deleteNotificationIcon = Utils.findRequiredViewAsType(source, R.id.delete_notification, "field 'deleteNotificationIcon'", ImageView.class);
        target.notificationText = Utils.findRequiredViewAsType(source, R.id.title_missedcall_row, "field 'notificationText'", TextView.class);
        target.createdAt = Utils.findRequiredViewAsType(source, R.id.notification_created_at_missedcall, "field 'createdAt'", TextView.class);
        // contactPhoto must be a CircleImageView and initialsTextView must be a TextViewExtraBold,
        // so replacing either with a plain view in the layout fails this type check.
        target.contactPhoto = Utils.findRequiredViewAsType(source, R.id.contact_photo_missedcall, "field 'contactPhoto'", CircleImageView.class);
        target.iconOtherNotification = Utils.findRequiredViewAsType(source, R.id.contact_photo_other_notification, "field 'iconOtherNotification'", ImageView.class);
        target.initialsTextView = Utils.findRequiredViewAsType(source, R.id.initial_missedcall, "field 'initialsTextView'", TextViewExtraBold.class);
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.notification_swipe_reveal_layout, "field 'swipeLayout'", SwipeRevealLayout.class);
        target.deleteLayout = Utils.findRequiredViewAsType(source, R.id.delete_select_layout, "field 'deleteLayout'", RelativeLayout.class);
        target.notificationLookupFrame = Utils.findRequiredViewAsType(source, R.id.notificationLookupFrame, "field 'notificationLookupFrame'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        NotificationAdapter.NotificationViewHolder target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Setting target to null first makes unbind usable once; the null check above rejects any
        // repeat call.
        this.target = null;

        target.notificationLayout = null;
        target.callButton = null;
        target.selectLayout = null;
        target.selectNotificationIcon = null;
        target.deleteNotificationIcon = null;
        target.notificationText = null;
        target.createdAt = null;
        target.contactPhoto = null;
        target.iconOtherNotification = null;
        target.initialsTextView = null;
        target.swipeLayout = null;
        target.deleteLayout = null;
        target.notificationLookupFrame = null;

        // Runs after this class's own fields are cleared, so the base binding releases its views
        // last.
        super.unbind();
    }
}

/*
 * Feeds a RecyclerView with stored notifications grouped under month headers, with an info text
 * row first, on top of a bulk-action base adapter that tracks selection. setItems sorts the
 * notifications newest first, rebuilds the row list, and marks the leading rows as unread using a
 * count from the notifications database. onCreateViewHolder and onBindViewHolder turn each row
 * into a notification row, a month header or the info row. Taps from the row holders go to one
 * shared click listener. That listener toggles selection in bulk mode and otherwise dials the
 * caller, or it deletes the row from both the database and the list.
 */
package com.calranor.dashboard.activities.notifications;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.calranor.bulkactions.AdapterHeaderItem;
import com.calranor.bulkactions.BulkActionAdapter;
import com.calranor.bulkactions.BulkActionItem;
import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.interfaces.GenericRecyclerClickListener;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.models.notification.GroupCallNotification;
import com.calranor.dashboard.models.notification.KeyMenuNotification;
import com.calranor.dashboard.models.notification.Notification;
import com.calranor.dashboard.models.notification.NotificationType;
import com.calranor.dashboard.utils.IntentUtils;
import com.calranor.dashboard.utils.StringUtils;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.models.MissedCallPushNotification;
import com.calranor.models.PhoneNumber;
import com.calranor.models.QueueHangupPushNotification;
import com.calranor.uihelpers.ContactPhotoOrInitialsHelper;
import com.calranor.views.TextViewExtraBold;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class NotificationAdapter
        extends BulkActionAdapter<Notification> {

    /**
     * Single listener shared by every notification row. It is built from the constructor, so it
     * exists before any holder can forward a tap to it.
     */
    private GenericRecyclerClickListener<BulkActionItem> onClickListener;
    private final NotificationsLoadedCallback callback;
    private final Context context;
    /**
     * Keeps each row's swipe-open state keyed by item id rather than by the recycled view, so a
     * reused view does not inherit another row's open state.
     */
    private ViewBinderHelper swipeHelper = new ViewBinderHelper();
    /**
     * Unread and read rows use different fonts and colours. All four fonts and all four colours
     * are resolved once in the constructor, so onBindViewHolder only applies them.
     */
    private Typeface newMessageTitleFont;
    private Typeface newMessageSubTitleFont;
    private Typeface oldMessageTitleFont;
    private Typeface oldMessageSubTitleFont;
    private final int mTitleTextColor;
    private final int mTitleTextNewColor;
    private final int mSubtitleTextColor;
    private final int mSubtitleTextNewColor;
    /**
     * Notification types passed to the database when setItems counts unread notifications.
     */
    private List<NotificationType> notificationsToShow;
    private ItemSelectedListener selectedListener;
    private ItemClickedListener itemClickedListener;

    public NotificationAdapter(Context context, List<NotificationType> notificationsToShow, NotificationsLoadedCallback callback, ItemSelectedListener itemSelectedListener, ItemClickedListener itemClickedListener) {
        super(context, null, itemSelectedListener);
        this.notificationsToShow = notificationsToShow;
        this.itemClickedListener = itemClickedListener;
        this.selectedListener = itemSelectedListener;
        this.context = context;
        this.callback = callback;
        this.newMessageTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_title_new));
        this.newMessageSubTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_subtitle_new));
        this.oldMessageTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_title_old));
        this.oldMessageSubTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_subtitle_old));

        mTitleTextColor = ContextCompat.getColor(context, R.color.notification_item_text_color);
        mTitleTextNewColor = ContextCompat.getColor(context, R.color.notification_item_text_new_color);
        mSubtitleTextColor = ContextCompat.getColor(context, R.color.notification_item_subtext_color);
        mSubtitleTextNewColor = ContextCompat.getColor(context, R.color.notification_item_subtext_new_color);

        // Must run here: row holders call onClickListener on every tap and would hit null without
        // it.
        setOnClickListeners();
    }

    private void setOnClickListeners() {
        this.onClickListener = new GenericRecyclerClickListener<BulkActionItem>() {
            @Override
            public void recyclerViewListClicked(View v, int position, BulkActionItem item) {
                // In bulk mode a tap on the row body toggles selection just as the select box
                // does. notifyItemChanged redraws only that row so onBindViewHolder swaps the
                // selected icon, and the listener hears about the change after the state is set.
                if (isSelectable()) {
                    if (item.isSelected()) {
                        item.setSelected(false);
                        notifyItemChanged(position);
                        selectedListener.onItemDeselected(item);
                    } else {
                        item.setSelected(true);
                        notifyItemChanged(position);
                        selectedListener.onItemSelected(item);
                    }
                } else {
                    //Call Number
                    PhoneNumber origin = ((Notification) item.getItem()).getOrigin();
                    // A notification without an origin gets a substitute PhoneNumber, so the
                    // withheld check below never dereferences null.
                    if (origin == null) {
                        origin = new PhoneNumber("CLIR");
                    }
                    // Withheld numbers cannot be dialled, so the tap does nothing.
                    // onBindViewHolder also hides the call button for these numbers.
                    if (origin.isWithheldNumber()) {
                        return;
                    }
                    // Opens the dialer with the number in full international form. The toast
                    // appears only when the intent helper returns false.
                    if (!IntentUtils.startDialerIntent(getContext(), origin.getNumberWithCountryCodeAndPlus())) {
                        Toast.makeText(getContext(), R.string.noPhoneApp, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onSelectViewClicked(View v, int position, BulkActionItem item) {
                // Toggles selection without checking isSelectable itself; the select layout's
                // click handler forwards taps only while the adapter is selectable.
                if (item.isSelected()) {
                    item.setSelected(false);
                    notifyItemChanged(position);
                    selectedListener.onItemDeselected(item);
                } else {
                    item.setSelected(true);
                    notifyItemChanged(position);
                    selectedListener.onItemSelected(item);
                }
            }

            @Override
            public void onDeleteViewClicked(View v, int position, BulkActionItem item) {
                // position comes from the holder and has already been checked to be non-negative.
                deleteNotification(position, (Notification)item.getItem());
            }
        };
    }

    @Override
    public BulkActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BulkActionViewHolder holder;
        // Any view type other than a notification row or the info header is treated as a month
        // header.
        if (viewType == ITEM_VIEW) {
            // Each row type gets its own layout. attachToRoot is false because the RecyclerView
            // attaches the row itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_item, parent, false);
            //call the constructor in ViewHolder class whenever view holder is created
            holder = new NotificationViewHolder(v);
        } else if (viewType == INFO_TEXT_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.info_header, parent, false);
            holder = new InfoHeaderItemViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_row, parent, false);
            holder = new HeaderItemViewHolder(v);
        }

        return holder;

    }

    @Override
    public void onBindViewHolder(BulkActionViewHolder viewHolder, int position) {
        // The base adapter's row at this position, which wraps a notification, a month header or
        // the info text.
        BulkActionItem listItem = getItem(position);

        if (listItem.isItem()) {
            Notification notification = (Notification) listItem.getItem();
            PhoneNumber origin = notification.getOrigin();
            // Same substitute as in the click handler, so origin is non-null for the call-button
            // check further down.
            if (origin == null) {
                origin = new PhoneNumber("CLIR");
            }

            if (viewHolder instanceof NotificationViewHolder) {
                final NotificationViewHolder holder = (NotificationViewHolder) viewHolder;
                // Binding by item id lets the helper restore this row's swipe state when the view
                // is recycled. setOpenOnlyOne makes opening one row close any other open row.
                swipeHelper.bind(holder.swipeLayout, listItem.getId());
                swipeHelper.setOpenOnlyOne(true);

                // Each type fills the icon, photo, initials and text differently. The casts rely
                // on getType matching the concrete class, and a type not listed here leaves those
                // views as the recycled view last had them.
                switch (notification.getType()) {
                    case GROUP_CALL:
                        this.bindGroupCallNotification(holder, (GroupCallNotification) notification);
                        break;
                    case KEY_MENU:
                        this.bindKeyMenuNotification(holder, (KeyMenuNotification) notification);
                        break;
                    case QUEUE_HANGUP:
                        this.bindQueuedCallNotification(holder, (QueueHangupPushNotification) notification);
                        break;
                    case MISSED_CALL:
                        this.bindMissedCallNotification(holder, (MissedCallPushNotification) notification);
                }

                //Show selected / not selected icons
                if (listItem.isSelected()) {
                    holder.selectNotificationIcon.setImageResource(R.drawable.ic_vector_selected);
                } else {
                    holder.selectNotificationIcon.setImageResource(R.drawable.ic_vector_notselected);
                }
                //If selectable show the view for selecting items
                if (isSelectable()) {
                    holder.selectLayout.setVisibility(View.VISIBLE);
                    holder.selectNotificationIcon.setVisibility(View.VISIBLE);
                    holder.callButton.setVisibility(View.GONE);
                    swipeHelper.closeLayout(listItem.getId());
                    swipeHelper.lockSwipe(listItem.getId());
                } else {
                    holder.selectLayout.setVisibility(View.GONE);
                    holder.selectNotificationIcon.setVisibility(View.GONE);
                    if (origin.isWithheldNumber()) {
                        holder.callButton.setVisibility(View.GONE);
                    } else {
                        holder.callButton.setVisibility(View.VISIBLE);
                    }
                    swipeHelper.closeLayout(listItem.getId());
                    swipeHelper.unlockSwipe(listItem.getId());
                }
                // The creation time is formatted by DateUtils, and its first character is
                // upper-cased.
                holder.createdAt.setText(StringUtils.toCapitalFirstChar(DateUtils.getDateAndTimeShortMonthShortWeek(context, notification.getCreatedAt())));
                //Set new typefaces and background to show that item is unread
                if (listItem.isNew()) {
                    holder.notificationLayout.setBackgroundResource(R.drawable.notifications_new_bg);
                    holder.notificationText.setTypeface(newMessageTitleFont);
                    holder.notificationText.setTextColor(mTitleTextNewColor);
                    holder.createdAt.setTypeface(newMessageSubTitleFont);
                    holder.createdAt.setTextColor(mSubtitleTextNewColor);

                } else {
                    //Set old typefaces and normal background (and text/subtext color)
                    holder.notificationLayout.setBackgroundResource(R.drawable.notifications_bg);
                    holder.notificationText.setTypeface(oldMessageTitleFont);
                    holder.notificationText.setTextColor(mTitleTextColor);
                    holder.createdAt.setTypeface(oldMessageSubTitleFont);
                    holder.createdAt.setTextColor(mSubtitleTextColor);
                }
            }
        } else if (listItem.isHeader()) { // items before were added as header items when set items
            // Month header rows show their title with the first character capitalised.
            AdapterHeaderItem item = (AdapterHeaderItem) listItem.getItem();
            HeaderItemViewHolder header = (HeaderItemViewHolder) viewHolder;
            header.titleHeader.setText(StringUtils.toCapitalFirstChar(item.getTitle()));
        } else {
            // Remaining rows are bound as the info header, and their title is shown unchanged.
            AdapterHeaderItem item = (AdapterHeaderItem) listItem.getItem();
            InfoHeaderItemViewHolder header = (InfoHeaderItemViewHolder) viewHolder;
            header.titleHeader.setText(item.getTitle());
        }

    }


    private void bindQueuedCallNotification(NotificationViewHolder holder, QueueHangupPushNotification notification) {
        // Queue hang-up rows show a fixed queue icon in place of a photo or initials.
        holder.iconOtherNotification.setVisibility(View.VISIBLE);
        holder.iconOtherNotification.setImageResource(R.drawable.ic_vector_queue);
        holder.contactPhoto.setVisibility(View.GONE);
        holder.initialsTextView.setVisibility(View.GONE);

        String stringToSet = "";
        String name;
        // The displayed name is the contact's name or, with no contact, the formatted origin
        // number. The lookup frame shows only for a contact with mLookUp set.
        Contact contact = notification.getContact();
        if (contact != null) {
            name = contact.getName();
            holder.notificationLookupFrame.setVisibility(contact.mLookUp ? View.VISIBLE : View.GONE);
        } else {
            name = notification.getOrigin().getFormattedNumber();
            holder.notificationLookupFrame.setVisibility(View.GONE);
        }

        // The summary adds the time spent in the queue. The first name.length() characters are
        // then made bold, so a seven-character name makes the first seven characters bold.
        stringToSet = context.getString(R.string.queue_hangup_notification_summary, name, StringUtils.formatEpochTime(context, notification.getMsInQueue()));
        holder.notificationText.setText(StringUtils.setStartOfMessageBold(stringToSet, name.length()));
    }


    private void bindMissedCallNotification(NotificationViewHolder holder, MissedCallPushNotification notification) {
        // Missed-call rows show the caller's photo or initials instead of an icon, with no lookup
        // frame. The text is the plain contact name or formatted origin number, without bold.
        holder.iconOtherNotification.setVisibility(View.GONE);
        holder.notificationLookupFrame.setVisibility(View.GONE);
        holder.contactPhoto.setVisibility(View.VISIBLE);
        holder.initialsTextView.setVisibility(View.VISIBLE);

        Contact contact = notification.getContact();
        String stringToSet = "";
        if (contact != null) {
            stringToSet = contact.getName();
        } else {
            stringToSet = notification.getOrigin().getFormattedNumber();
        }

        holder.notificationText.setText(stringToSet);
        // contact is passed even when it is null, leaving the choice between photo and initials to
        // the helper.
        ContactPhotoOrInitialsHelper.showPhotoOrInitials(context, contact, holder.initialsTextView, holder.contactPhoto);

    }

    private void bindKeyMenuNotification(NotificationViewHolder holder, KeyMenuNotification notification) {
        // Like the queue row, but with the dots icon. The text combines the caller name, the
        // notification's own phone number and its name.
        holder.iconOtherNotification.setVisibility(View.VISIBLE);
        holder.iconOtherNotification.setImageResource(R.drawable.ic_vector_notification_dots);
        holder.contactPhoto.setVisibility(View.GONE);
        holder.initialsTextView.setVisibility(View.GONE);


        String stringToSet = "";
        String number = notification.getPhoneNumber().getFormattedNumber();
        String name;
        Contact contact = notification.getContact();
        if (contact != null) {
            name = contact.getName();
            holder.notificationLookupFrame.setVisibility(contact.mLookUp ? View.VISIBLE : View.GONE);
        } else {
            name = notification.getOrigin().getFormattedNumber();
            holder.notificationLookupFrame.setVisibility(View.GONE);
        }
        stringToSet = context.getString(R.string.notification_key_menu_msg, name, number, notification.getName());
        // Bolds a prefix as long as the caller name, as in the other bind methods.
        holder.notificationText.setText(StringUtils.setStartOfMessageBold(stringToSet, name.length()));


    }

    /**
     * Init Notification text views depending of notification info
     *
     * @param holder       the view holder whose views are initialised
     * @param notification the group call notification to show
     */
    private void bindGroupCallNotification(NotificationViewHolder holder, GroupCallNotification notification) {
        holder.iconOtherNotification.setVisibility(View.VISIBLE);
        holder.iconOtherNotification.setImageResource(R.drawable.ic_vector_notification_group_call);
        holder.contactPhoto.setVisibility(View.GONE);
        holder.initialsTextView.setVisibility(View.GONE);


        String stringToSet = "";
        // The number comes from the group, while the name still comes from the caller's contact or
        // origin.
        String number = notification.getGroupPhoneNumber().getFormattedNumber();
        String name;
        Contact contact = notification.getContact();
        if (contact != null) {
            name = contact.getName();
            holder.notificationLookupFrame.setVisibility(contact.mLookUp ? View.VISIBLE : View.GONE);
        } else {
            name = notification.getOrigin().getFormattedNumber();
            holder.notificationLookupFrame.setVisibility(View.GONE);
        }
        stringToSet = context.getString(R.string.notification_group_call_msg, name, number);
        holder.notificationText.setText(StringUtils.setStartOfMessageBold(stringToSet, name.length()));


    }

    private void deleteNotification(int position, Notification notification) {
        // The notification is removed from the database first. The list row is removed, the whole
        // list refreshed and the owner told whether the adapter is now empty only when that delete
        // reports success; a failed delete leaves the row on screen.
        final boolean deleteSucceeded = BaseApplication.getNotificationsDatabase().deleteNotification(notification.getId());
        BulkActionItem item = getItem(position);
        //check if deleted from DB and also check the position is a valid index
        if (deleteSucceeded && position >= 0) {
            deleteBulkActionItemFromList(item);
            notifyDataSetChanged();
            // Lets the owner switch to an empty state once the last notification is gone.
            callback.onNotificationsLoaded(isAdapterEmpty());
        }
    }

    @Override
    public void shareItem(Notification item) {
        //There is no share option on notifications so do nothing
    }

    @Override
    public void updateItem(Notification item, boolean state) {
        //There is no update notification option so do nothing
    }

    @Override
    public void deleteItem(Notification item) {
        // Deletes from the database only. Unlike deleteNotification, it does not change the row
        // list or notify the view.
        BaseApplication.getNotificationsDatabase().deleteNotification(item.getId());
    }

    @Override
    public void setItems(List<Notification> itemList) {
        //Sort the list of items, newest first
        Collections.sort(itemList, new Comparator<Notification>() {
            @Override
            public int compare(Notification o1, Notification o2) {
                // Descending by creation time: o2 is compared against o1, so later timestamps come
                // first.
                return new Date(o2.getCreatedAt().getTime()).compareTo(new Date(o1.getCreatedAt().getTime()));
            }
        });
        // The list is rebuilt from scratch, starting with the info row, so month headers and
        // notifications always follow it.
        this.resetItemList();
        addInfoText();

        // Unread count across the shown notification types. Because the rows are now newest first,
        // the first that many rows are flagged new: with 3 unread among 5 notifications, rows 0, 1
        // and 2 get the unread style.
        int unreadNotifications = BaseApplication.getNotificationsDatabase().getUnreadNotificationsByNotificationTypeList(notificationsToShow);
        // -1 matches no real month or year, so the first notification always opens a header.
        int prevMonth = -1;
        int prevYear = -1;
        for (int i = 0; i < itemList.size(); i++) {
            Notification notification = itemList.get(i);
            // Month and year are read in the device's default time zone, which decides where month
            // boundaries fall.
            Calendar c = Calendar.getInstance();
            c.setTime(notification.getCreatedAt());
            int currMonth = c.get(Calendar.MONTH);
            int currYear = c.get(Calendar.YEAR);

            // A header is inserted whenever the month or year changes. Checking the year as well
            // keeps the same month in different years apart. For example, two notifications from
            // one month and one from the month before give a header, two rows, a header and one
            // row.
            if (currMonth != prevMonth || currYear != prevYear) {
                createAndAddBulkHeaderItemFromCalendar(c);
            }

            // The wrapper is created empty, and addItem receives the notification alongside it.
            BulkActionItem<Notification> newItem = new BulkActionItem<>(null);
            if (i < unreadNotifications) {
                newItem.setNew(true);
            }
            this.addItem(newItem, notification);

            prevMonth = currMonth;
            prevYear = currYear;


        }
        setSwipeLayoutRefreshing(false);
        // Redraws the whole list after the rebuild.
        this.notifyDataSetChanged();

    }


    /**
     * Row holder for a single notification. Its three click targets forward to the adapter's
     * shared onClickListener with the holder's current adapter position.
     */
    public class NotificationViewHolder
            extends BulkActionAdapter<Notification>.BulkActionViewHolder {

        @BindView(R.id.delete_notification)
        ImageView deleteNotificationIcon;
        @BindView(R.id.delete_select_layout)
        RelativeLayout deleteLayout;
        @BindView(R.id.notification_swipe_reveal_layout)
        SwipeRevealLayout swipeLayout;
        @BindView(R.id.notification_item_layout)
        RelativeLayout notificationLayout;
        @BindView(R.id.call_notification)
        ImageView callButton;
        @BindView(R.id.notification_select_layout)
        RelativeLayout selectLayout;
        @BindView(R.id.select_notification_icon)
        ImageView selectNotificationIcon;
        @BindView(R.id.title_missedcall_row)
        TextView notificationText;
        @BindView(R.id.notification_created_at_missedcall)
        TextView createdAt;
        @BindView(R.id.contact_photo_missedcall)
        CircleImageView contactPhoto;
        @BindView(R.id.contact_photo_other_notification)
        ImageView iconOtherNotification;
        @BindView(R.id.initial_missedcall)
        TextViewExtraBold initialsTextView;
        @BindView(R.id.notificationLookupFrame)
        FrameLayout notificationLookupFrame;

        NotificationViewHolder(View itemView) {
            super(itemView);
            // The tag lets code that holds only the row view get back to its holder.
            itemView.setTag(this);

            selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isSelectable()) {
                        // getAdapterPosition can be NO_POSITION (-1) during a layout change, so
                        // such taps are ignored.
                        int position = getAdapterPosition();
                        if (position >= 0) {
                            onClickListener.onSelectViewClicked(v, position, getItemList().get(position));
                        }
                    }
                }
            });
            deleteLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same position guard as the select handler. The item is read from the live
                    // list at tap time, not captured at bind time.
                    int position = getAdapterPosition();
                    if (position >= 0) {
                        onClickListener.onDeleteViewClicked(v, position, getItemList().get(position));
                    }
                }
            });
            notificationLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps on the row body go to recyclerViewListClicked, which selects in bulk
                    // mode and dials otherwise.
                    int position = getAdapterPosition();
                    if (position >= 0) {
                        onClickListener.recyclerViewListClicked(v, position, getItemList().get(position));
                    }
                }
            });
        }

    }

    /**
     * The ViewHolder for the heading ViewRow.
     */
    protected class HeaderItemViewHolder
            extends BulkActionAdapter<Notification>.BulkActionViewHolder {

        @BindView(R.id.header_title)
        TextView titleHeader;

        HeaderItemViewHolder(View itemView) {
            super(itemView);
            // save a reference to the view for future use
            itemView.setTag(this);
            // Fills titleHeader from the row after the base constructor has run.
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Holder for the info row at the top of the list. Its title field is bound to
     * notifications_info_text, not header_title.
     */
    protected class InfoHeaderItemViewHolder
            extends BulkActionAdapter<Notification>.BulkActionViewHolder {

        @BindView(R.id.notifications_info_text)
        TextView titleHeader;

        InfoHeaderItemViewHolder(View itemView) {
            super(itemView);
            // save a reference to the view for future use
            itemView.setTag(this);
            ButterKnife.bind(this, itemView);
        }
    }

    public interface ItemClickedListener {
        void onItemClicked(BulkActionItem item);
        void onDeleteClicked(BulkActionItem item);
    }

    /**
     * Called after a successful single delete, with whether the adapter has no notifications left.
     */
    public interface NotificationsLoadedCallback {
        void onNotificationsLoaded(boolean isAdapterEmpty);
    }

}

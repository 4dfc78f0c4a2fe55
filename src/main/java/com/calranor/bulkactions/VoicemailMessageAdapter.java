/*
 * Shows voicemail messages in a list grouped under month headers, built on BulkActionAdapter's
 * item list and selection handling. setItems sorts the messages newest first and inserts a header
 * item at each change of month or year. onBindViewHolder then styles each row by message state,
 * lock and player state, and wires the row's buttons to an ItemClickedListener. Playback feedback
 * comes back through setItemPlaying, which rebinds one row, and setPlayingViewHolderProgress,
 * which moves the seek bar of the row held in playingViewHolder. User drags on that seek bar go
 * out through AudioFileProgressChangeListener.
 */
package com.calranor.bulkactions;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.utils.NetworkUtils;
import com.calranor.dashboard.utils.StringUtils;
import com.calranor.dashboard.utils.SystemUtils;
import com.calranor.dashboard.utils.ToastUtils;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.managers.AudioPlayerManager;
import com.calranor.managers.PermissionManager;
import com.calranor.vvm.R;
import com.calranor.vvm.api.Message;
import com.calranor.vvm.interfaces.AudioFile;
import com.calranor.vvm.utils.DateUtils;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VoicemailMessageAdapter extends BulkActionAdapter<Message> {
    /**
     * Receives row taps, delete, share, update and play-button taps. It is called without a null
     * check, so it must be non-null.
     */
    private ItemClickedListener itemClickListener;

    /**
     * Holder for one message row inflated from R.layout.message_bulkaction_row. Its fields are
     * filled through the matching view binding.
     */
    protected class MessageViewHolder extends BulkActionViewHolder {

        @BindView(R.id.message_layout) RelativeLayout messageLayout;
        @BindView(R.id.message_locked) ImageView messageLockedIcon;
        @BindView(R.id.message_context_menu) ImageView contextMenuButton;
        @BindView(R.id.message_title) TextView title;
        @BindView(R.id.message_time) TextView timeTextView;
        @BindView(R.id.message_play_pause_button) ImageView playPauseButton;
        @BindView(R.id.messageSeekBar)
        SeekBar voicemailProgressSeekBar;
        @BindView(R.id.delete_option_icon) ImageView deleteButton;
        @BindView(R.id.update_option_icon) ImageView updateButton;
        @BindView(R.id.share_option_icon) ImageView shareButton;
        @BindView(R.id.delete_option_layout) RelativeLayout deleteButtonLayout;
        @BindView(R.id.update_option_layout) RelativeLayout updateButtonLayout;
        @BindView(R.id.share_option_layout) RelativeLayout shareButtonLayout;
        @BindView(R.id.progressBarLoadingVoicemail)
        ProgressBar progressBarLoadingVoicemail;

        MessageViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for a month header row. It stores itself as the view's tag and binds titleHeader when
     * it is built.
     */
    protected class HeaderItemViewHolder extends BulkActionViewHolder {
        @BindView(R.id.header_title) TextView titleHeader;
        HeaderItemViewHolder(View view) {
            super(view);
            view.setTag(this);
            ButterKnife.bind(this, view);
        }
    }

    /**
     * Each callback gets the BulkActionItem that wraps the row's Message, not its adapter
     * position.
     */
    public interface ItemClickedListener {
        void onItemClicked(BulkActionItem item);
        void onDeleteClicked(BulkActionItem item);
        void onShareClicked(BulkActionItem item);
        void onItemUpdateClicked(BulkActionItem item);
    }

    /**
     * Gets seek bar positions only when the user drags, never from setPlayingViewHolderProgress.
     */
    public interface AudioFileProgressChangeListener {
        void onProgressChanged(int progress);
    }

    private AudioFileProgressChangeListener audioFileProgressChangeListener;

    /**
     * Fonts and colors are resolved once in the constructor, so each bind only switches between
     * the new-message set and the old-message set.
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
     * Holds the row last tapped to play or last bound while playing; setPlayingViewHolderProgress
     * writes into it. It stays null until one of those happens.
     */
    private MessageViewHolder playingViewHolder;

    public VoicemailMessageAdapter(Activity context, SwipeRefreshLayout swipeRefreshLayout,
                              ItemSelectedListener itemSelectedListener,
                              ItemClickedListener itemClickedListener,
                              AudioFileProgressChangeListener audioFileProgressChangeListener) {
        super(context,  swipeRefreshLayout, itemSelectedListener);
        this.itemClickListener = itemClickedListener;
        // Each typeface is looked up by a font name stored as a string resource.
        newMessageTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_title_new));
        newMessageSubTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_subtitle_new));
        oldMessageTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_title_old));
        oldMessageSubTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_subtitle_old));

        mTitleTextColor = ContextCompat.getColor(context, R.color.voicemail_thread_list_item_text_color);
        mTitleTextNewColor = ContextCompat.getColor(context, R.color.voicemail_thread_list_item_text_new_color);
        mSubtitleTextColor = ContextCompat.getColor(context, R.color.voicemail_thread_list_item_subtext_color);
        mSubtitleTextNewColor = ContextCompat.getColor(context, R.color.voicemail_thread_list_item_subtext_new_color);
        this.audioFileProgressChangeListener = audioFileProgressChangeListener;
    }

    /**
     * Only ITEM_VIEW makes a message row; any other view type value inflates a header row.
     */
    @Override
    public BulkActionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BulkActionViewHolder holder;
        if (viewType == ITEM_VIEW) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.message_bulkaction_row, parent, false);
            holder = new MessageViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_header_row, parent, false);
            holder = new HeaderItemViewHolder(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final BulkActionViewHolder holder, int position) {
        // The base bind runs before the row-specific styling below.
        super.onBindViewHolder(holder, position);
        final BulkActionItem item = getItem(position);
        // The casts below rely on the holder type matching the item kind, message or header.
        if (!item.isHeader()) {
            final Message message = (Message) item.getItem();
            final MessageViewHolder messageViewHolder = (MessageViewHolder) holder;
            String timeToShow = DateUtils.getDateAndTimeShortMonthShortWeek(getContext(), message.getCreationDate());
            String firstChar = StringUtils.toCapitalFirstChar(timeToShow);
            messageViewHolder.title.setText(firstChar);
            messageViewHolder.timeTextView.setText(DateUtils.getTime(getContext(),message.getDuration(), true));
            AudioPlayerManager audioPlayerManager = AudioPlayerManager.getInstance(getContext());

            //Update states
            if (message.getState().equalsIgnoreCase("new")) {
                // Only the state "new", in any letter case, gets the new-message look. Both
                // branches set background, fonts and colors, because a recycled holder keeps the
                // styling of the row it showed before.
                messageViewHolder.messageLayout.setBackground(getContext().getDrawable(R.drawable.message_bg_new));
                messageViewHolder.title.setTypeface(newMessageTitleFont);
                messageViewHolder.title.setTextColor(mTitleTextNewColor);
                messageViewHolder.timeTextView.setTypeface(newMessageSubTitleFont);
                messageViewHolder.timeTextView.setTextColor(mSubtitleTextNewColor);
            } else {
                messageViewHolder.messageLayout.setBackground(getContext().getDrawable(R.drawable.message_bg));
                messageViewHolder.title.setTypeface(oldMessageTitleFont);
                messageViewHolder.title.setTextColor(mTitleTextColor);
                messageViewHolder.timeTextView.setTypeface(oldMessageSubTitleFont);
                messageViewHolder.timeTextView.setTextColor(mSubtitleTextColor);
            }
            messageViewHolder.messageLockedIcon.setColorFilter(ContextCompat.getColor(getContext(),R.color.lock_fill_color));

            // Locked rows are archived messages (see setItems and the update handler). INVISIBLE
            // rather than GONE keeps the lock icon's space in the layout when the row is unlocked.
            if (item.isLocked()) {
                messageViewHolder.deleteButton.setColorFilter(ContextCompat.getColor(getContext(),R.color.deactivated_bulk_buttons));
                messageViewHolder.messageLockedIcon.setVisibility(View.VISIBLE);
            } else {
                messageViewHolder.deleteButton.setColorFilter(null);
                messageViewHolder.messageLockedIcon.setVisibility(View.INVISIBLE);
            }
            // Listeners are set again on every bind, because the captured item and message change
            // when a holder is recycled.
            messageViewHolder.messageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onItemClicked(item);
                }
            });

            messageViewHolder.deleteButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemClickListener.onDeleteClicked(item);
                }
            });
            messageViewHolder.updateButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The state flips locally only when the connection state is OK. The listener is
                    // called either way, so it must handle the offline case itself.
                    if (NetworkUtils.getConnectionState(getContext(), false) == NetworkUtils.CONNECTION_STATE_OK) {
                        // Toggle example: "archived" becomes "checked", and any other state, such
                        // as "new", becomes "archived". The lock flag then follows the new state.
                        String newState = "archived".equalsIgnoreCase(message.getState()) ? "checked" : "archived";
                        message.setState(newState);
                        item.setLocked("archived".equalsIgnoreCase(message.getState()));
                        // A full rebind makes the lock icon, update icon and delete tint above
                        // pick up the new lock flag.
                        updateSwipeForAllItems(false);
                        notifyDataSetChanged();
                    }
                    itemClickListener.onItemUpdateClicked(item);
                }
            });
            messageViewHolder.voicemailProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Programmatic setProgress calls report fromUser as false, so progress pushed
                    // in from the player does not echo back to it.
                    if(fromUser) {
                        audioFileProgressChangeListener.onProgressChanged(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // The update icon shows the action a tap will perform: unlock on a locked row, lock
            // otherwise.
            if (item.isLocked()) {
                messageViewHolder.updateButton.setImageResource(R.drawable.ic_vector_unlock);
            } else {
                messageViewHolder.updateButton.setImageResource(R.drawable.ic_vector_locked);
            }
            messageViewHolder.shareButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From Marshmallow on, sharing needs the WRITE_FILES permission from
                    // PermissionManager. Without it a toast is shown and the listener is not
                    // called; older versions call the listener directly.
                    if (SystemUtils.versionEqualOrAboveMarshmallow()) {
                        if (PermissionManager.getInstance(getContext()).hasPermission(PermissionManager.PermissionEnum.WRITE_FILES)) {
                            itemClickListener.onShareClicked(item);
                        } else {
                            ToastUtils.showToast(R.string.files_access_off);
                        }
                    } else {
                        itemClickListener.onShareClicked(item);
                    }

                }
            });

            // In selection mode the play button is hidden, and the player-state code below may
            // hide it again but never shows it.
            if(isSelectable()) {
                messageViewHolder.playPauseButton.setVisibility(View.GONE);
            } else {
                messageViewHolder.playPauseButton.setVisibility(View.VISIBLE);
            }
            messageViewHolder.playPauseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Recording the holder before notifying lets later
                    // setPlayingViewHolderProgress calls reach this row.
                    playingViewHolder = messageViewHolder;
                    itemClickListener.onItemClicked(item);
                }
            });

            // Preparing shows the spinner without a play button. Playing shows the seek bar with a
            // pause or play icon. Otherwise the seek bar is hidden and the play icon shown.
            if(audioPlayerManager.isAudioFilePreparing(message)) {
                messageViewHolder.progressBarLoadingVoicemail.setVisibility(View.VISIBLE);
                messageViewHolder.playPauseButton.setVisibility(View.GONE);
            } else {
                messageViewHolder.progressBarLoadingVoicemail.setVisibility(View.GONE);
                if(audioPlayerManager.isAudioFileCurrentlyPlaying(message)) {
                    try {
                        messageViewHolder.voicemailProgressSeekBar.setVisibility(View.VISIBLE);
                        // The seek bar range is the message duration parsed as an integer, so a
                        // duration of "45" gives a max of 45, and progress values must use the
                        // same units.
                        messageViewHolder.voicemailProgressSeekBar.setMax(Integer.valueOf(message.getDuration()));
                        if (!AudioPlayerManager.getInstance(getContext()).isPaused()) {
                            messageViewHolder.playPauseButton.setImageResource(R.drawable.ic_vector_pause_voicemail);
                            messageViewHolder.playPauseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.threaded_vvm_pause_icon_color));
                        } else {
                            messageViewHolder.playPauseButton.setImageResource(R.drawable.ic_vector_play_vvm);
                            messageViewHolder.playPauseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.threaded_vvm_play_icon_color));
                        }
                        // While playing, the row always gets the new-message fonts and colors,
                        // whatever its state, replacing the styling set above.
                        messageViewHolder.title.setTypeface(newMessageTitleFont);
                        messageViewHolder.title.setTextColor(mTitleTextNewColor);
                        messageViewHolder.timeTextView.setTypeface(newMessageSubTitleFont);
                        messageViewHolder.timeTextView.setTextColor(mSubtitleTextNewColor);
                        // Rebinding a playing message points playingViewHolder at this holder, so
                        // progress follows the row after a recycle.
                        playingViewHolder = messageViewHolder;
                    } catch(Exception  e) {
                    }
                } else {
                    messageViewHolder.voicemailProgressSeekBar.setVisibility(View.GONE);
                    messageViewHolder.playPauseButton.setImageResource(R.drawable.ic_vector_play_vvm);
                    messageViewHolder.playPauseButton.setColorFilter(ContextCompat.getColor(getContext(), R.color.threaded_vvm_play_icon_color));
                }
            }
        } else {
            // Header rows only show the title of their AdapterHeaderItem.
            final AdapterHeaderItem header = (AdapterHeaderItem) item.getItem();
            HeaderItemViewHolder headerItemViewHolder = (HeaderItemViewHolder) holder;
            headerItemViewHolder.titleHeader.setText(header.getTitle());
        }
    }

    /**
     * Rebinds only the row for this file, so onBindViewHolder reads the player's current state. A
     * file that is not in the list changes nothing.
     */
    public void setItemPlaying(AudioFile file) {
        int index = findPositionFromMessage(file);
        if(index >= 0) {
            notifyItemChanged(index);
        }
    }

    /**
     * Before any row has been recorded as playing, this call does nothing.
     */
    public void setPlayingViewHolderProgress(int progress) {
        if(playingViewHolder != null) {
            playingViewHolder.voicemailProgressSeekBar.setProgress(progress);
        }
    }

    /**
     * Scans for the first message whose id equals the file id, ignoring case. The index counts
     * header rows too, so with a header at 0 the first message is at 1. Returns -1 when nothing
     * matches.
     */
    public int findPositionFromMessage(AudioFile file) {
        List<BulkActionItem> itemList = getItemList();
        for (int i = 0; i < itemList.size(); i++) {
            BulkActionItem item = itemList.get(i);
            if(!item.isHeader()) {
                Message message = (Message) item.getItem();
                if (message.getId().equalsIgnoreCase(file.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Replaces the payload of the first message item with the same id, ignoring case. Nothing is
     * redrawn, so the caller must notify. A null message, a null id or no match leaves the list
     * unchanged.
     */
    public void setListItem(Message message) {
        List<BulkActionItem> bulkActionItemList = getItemList();
        for (BulkActionItem item : bulkActionItemList) {
            if (message != null && message.getId() != null && !item.isHeader()) {
                Message current = (Message) item.getItem();
                if (current != null && message.getId().equalsIgnoreCase(current.getId())) {
                    item.setItem(message);
                    break;
                }
            }
        }
    }

    @Override
    public void setItems(List<Message> messageList) {
        // Sorts the caller's own list in place, newest creation date first, because the header
        // loop below compares each message only with the one before it.
        Collections.sort(messageList, new Comparator<Message>() {
            public int compare(Message one, Message other) {
                Calendar calendar1 = DateUtils.getCalendarFromIso8601(one.getCreationDate());
                Calendar calendar2 = DateUtils.getCalendarFromIso8601(other.getCreationDate());
                return calendar2.compareTo(calendar1);
            }
        });
        resetItemList();
        // Starting at -1 gives the first message a header every time, since Calendar months run
        // from 0 to 11.
        int lastMonthId = -1, lastYearId = -1;

        for(int i = 0; i < messageList.size(); i++) {
            Message currentMessage = messageList.get(i);
            Calendar calendar = DateUtils.getCalendarFromIso8601(currentMessage.getCreationDate());
            int thisMonthId = calendar.get(Calendar.MONTH);
            int thisYearId = calendar.get(Calendar.YEAR);
            // Checking the year as well keeps the same month of two different years under separate
            // headers. Example: two messages from one month followed by one from the month before
            // give header, message, message, header, message.
            if(thisMonthId != lastMonthId || thisYearId  != lastYearId) {
                createAndAddBulkHeaderItemFromIso8601(currentMessage.getCreationDate());
            }
            BulkActionItem item = new BulkActionItem<Message>(null);
            // Archived messages start locked, matching the toggle in the update button handler.
            item.setLocked(currentMessage.getState().equalsIgnoreCase("archived"));
            addItem(item, currentMessage);

            lastMonthId = thisMonthId;
            lastYearId = thisYearId;
        }

        // After the rebuild, the refresh spinner is stopped and the adapter-wide swipe lock is
        // applied again before a full redraw.
        setSwipeLayoutRefreshing(false);
        setLockSwipeForAllItems(allSwipeLocked);
        notifyDataSetChanged();
    }

    /**
     * Does nothing here; the row's delete button reports through
     * ItemClickedListener.onDeleteClicked instead.
     */
    @Override
    public void deleteItem(Message item) {

    }

    /**
     * Does nothing here; the row's share button reports through ItemClickedListener.onShareClicked
     * instead.
     */
    @Override
    public void shareItem(Message item) {

    }

    /**
     * Does nothing here; the row's update button flips the state itself and reports through
     * ItemClickedListener.onItemUpdateClicked.
     */
    @Override
    public void updateItem(Message item, boolean archive) {

    }
}

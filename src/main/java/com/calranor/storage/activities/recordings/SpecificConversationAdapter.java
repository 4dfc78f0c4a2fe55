/*
 * Shows one conversation's recordings as a list grouped under month headings, with swipe-revealed
 * select boxes for multi-select and a more menu on each row. setItems keeps the given list as the
 * raw list and builds the display list from it, inserting a header row each time the month or year
 * changes. A header row reuses the first recording of its month, so that recording appears in the
 * display list twice. Selection and lock flags live on the Recording objects, which the select,
 * lock and delete helpers read and change. Selection mode is the isOpen flag:
 * toggleAllSelectLayouts flips it, and onBindViewHolder opens or closes each row's swipe layout to
 * match.
 */
package com.calranor.storage.activities.recordings;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.utils.StringUtils;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.managers.AudioPlayerManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.managers.RecordingManager;
import com.calranor.storage.api.Recording;
import com.calranor.vvm.R;
import com.calranor.vvm.interfaces.AudioFile;
import com.calranor.vvm.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TreeSet;

public class SpecificConversationAdapter extends RecyclerView.Adapter<SpecificConversationAdapter.ViewHolder> {
    private final int mTextColor;
    private final int mTextColorSelected;
    private final int mIconColor;
    private Context mContext;
    private List<Recording> mItems;
    /**
     * Display-list indexes of header rows. getItemViewType checks membership here.
     */
    private TreeSet<Integer> mSectionHeaders = new TreeSet<>();
    private LayoutInflater mInflater;
    private RecyclerMoreClickListener moreButtonClickListener;
    private View.OnClickListener clickListener;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;
    private SwipeRefreshLayout mSwipeLayout;
    private Typeface normalFont;
    private Typeface playingFont;
    private boolean isOpen = false;
    private ItemSelectedListener selectedListener;

    /**
     * Tracks open or closed swipe state per recording id, so recycled rows keep their state and
     * toggleAllSelectLayouts can change rows by id.
     */
    private final ViewBinderHelper viewBinderHelper = new ViewBinderHelper();
    /**
     * The list last passed to setItems, without header rows. deleteSelectedRecordingsFromList
     * removes deleted recordings from it.
     */
    private List<Recording> mRawItems;

    public SpecificConversationAdapter(Context context, RecyclerMoreClickListener moreButtonClickListener, View.OnClickListener clickListener, SwipeRefreshLayout swipeRefreshLayout, ItemSelectedListener selectedListener) {
        mContext = context;
        this.mItems = new ArrayList<>();
        this.mRawItems = new ArrayList<>();
        mInflater = LayoutInflater.from(context);
        this.mSwipeLayout = swipeRefreshLayout;
        this.moreButtonClickListener = moreButtonClickListener;
        this.clickListener = clickListener;
        // Colours and fonts are resolved once here rather than on every bind.
        this.mTextColor = ContextCompat.getColor(context, R.color.voicemail_list_item_subtext_color);
        this.mTextColorSelected = ContextCompat.getColor(context, R.color.voicemail_list_item_text_color_selected);
        this.mIconColor = ContextCompat.getColor(context, R.color.storage_icon_color);
        this.normalFont = TypefaceUtils.getCustomFont(mContext, mContext.getString(R.string.font_specific_conversation_inactive));
        this.playingFont =  TypefaceUtils.getCustomFont(mContext, mContext.getString(R.string.font_specific_conversation_active));

        this.selectedListener = selectedListener;
    }

    /**
     * Appends the recording as a header row and records its index. For example, with three rows
     * already present, the header gets index 3. Each call notifies the whole list.
     */
    public void addSectionHeaderItem(Recording item) {
        mItems.add(item);
        mSectionHeaders.add(mItems.size() - 1);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return mSectionHeaders.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    /**
     * Linear scan that returns -1 when the id is absent. For a month's first recording, the header
     * row holds the same object, so the header's index is the one returned.
     */
    public int getPositionForItemId(String id){
        for(int i = 0; i < getItemCount(); i++){
            final Recording item = getItem(i);
            if(item.getId().equals(id)){
                return i;
            }
        }
        return -1;
    }

    public Recording getItem(int position){
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Only called for item rows, since header holders have null for these views.
     */
    private void colorizeIcons(ViewHolder holder){
        holder.callType.setColorFilter(mIconColor);
        holder.locked_button.setColorFilter(mIconColor);
        holder.more_button.setColorFilter(mIconColor);
    }

    /**
     * Acts by id on every display entry and locks swiping in both branches, so rows change mode
     * only through this toggle. isOpen flips afterwards, and onBindViewHolder applies it to rows
     * bound later.
     */
    public void toggleAllSelectLayouts(){
        for(Recording item : mItems){
            if(isOpen){
                viewBinderHelper.closeLayout(item.getId());
                viewBinderHelper.lockSwipe(item.getId());
            }else{
                viewBinderHelper.openLayout(item.getId());
                viewBinderHelper.lockSwipe(item.getId());
            }
        }
        isOpen = !isOpen;
    }

    /**
     * Header entries share their Recording with an item row, so they need no separate handling.
     */
    public void deselectAll(){
        if(mItems != null) {
            for (Recording item : mItems) {
                item.setSelected(false);
            }
        }
        notifyDataSetChanged();
    }

    public void selectAll(){
        if(mItems != null) {
            for (Recording item : mItems) {
                item.setSelected(true);
            }
        }
        notifyDataSetChanged();
    }

    public boolean isAnyItemSelected(){
        if(mItems != null) {
            for (Recording item : mItems) {
                if (item.isSelected())
                    return true;
            }
        }
        return false;
    }

    public boolean isSelectedLocked(){
        if(mItems != null) {
            for (Recording item : mItems) {
                if (item.isLocked() && item.isSelected())
                    return true;
            }
        }
        return false;
    }

    /**
     * Returns true when no unlocked recording is selected, including when nothing is selected at
     * all or the list is empty.
     */
    public boolean isAllSelectedLocked(){
        if(mItems != null) {
            for (Recording item : mItems) {
                if (!item.isLocked() && item.isSelected())
                    return false;
            }
        }
        return true;
    }

    /**
     * Sets the lock flag on every case-insensitive id match. A month's first recording matches
     * twice, but both matches are the same object.
     */
    public void updateItem(String id, boolean value){
        if(mItems != null) {
            for (Recording item : mItems) {
                if(item.getId().equalsIgnoreCase(id)){
                    item.setLocked(value);
                }
            }
        }
        notifyDataSetChanged();

    }

    public boolean isSelectedUnlocked(){
        if(mItems != null) {
            for (Recording item : mItems) {
                if (!item.isLocked() && item.isSelected())
                    return true;
            }
        }
        return false;
    }

    /**
     * Stopping at the first match is enough, because a duplicated header entry is the same object
     * as its item row.
     */
    public void updateItem(AudioFile file, boolean lock){

        if(mItems != null) {
            for (Recording item : mItems) {
                if(item.getId().equalsIgnoreCase(file.getId())){
                    item.setLocked(lock);
                    break;
                }
            }
        }else{
            return;
        }
        notifyDataSetChanged();
    }

    /**
     * Works on the raw list only, matching ids case-insensitively. The display list and section
     * headers stay unchanged until the next setItems.
     */
    private void removeRawAdapterItem(Recording item){
        for(int i = 0; i < mRawItems.size(); i++) {
            if (mRawItems.get(i).getId().equalsIgnoreCase(item.getId())) {
                mRawItems.remove(i);
            }
        }
    }

    public List<Recording> getRawItems(){
        return this.mRawItems;
    }

    /**
     * Walks the display list from the end and collects each selected, unlocked recording once. For
     * rows [r0 header, r0, r1] with only r0 selected: r1 is skipped, r0 is added, and the header's
     * r0 is dropped by the id check. Each collected recording is removed from the raw list before
     * the remote delete starts with the listener. The display list itself is not changed here.
     */
    public void deleteSelectedRecordingsFromList(RecordingManager.DeleteRecordingListListener listener){
        List<Recording> recordings = new ArrayList<>();
        if(mItems != null) {
            for (int j = mItems.size() -1; j >= 0; j--) {
                Recording item = mItems.get(j);
                if (item.isSelected() && !item.isLocked()) {
                    boolean containsItem = false;
                    for(Recording r : recordings){
                        if(item.getId().equalsIgnoreCase(r.getId())){
                            containsItem = true;
                        }
                    }
                    if(!containsItem) {
                        recordings.add(item);
                    }

                    removeRawAdapterItem(item);

                }
            }
        }
        RecordingManager.getInstance(mContext).deleteRecordingListRemote(recordings, listener);
    }

    /**
     * True for an empty list. Header entries are checked too, but they share their Recording with
     * an item row.
     */
    public boolean isAllRecordingsSelected(){
        if(mItems != null) {
            for (Recording item : mItems) {
                if (!item.isSelected())
                    return false;
            }
            return true;
        }
        return false;
    }

    public boolean isOpen() {
        return isOpen;
    }

    public boolean isSelected(int position){
        if(mItems != null && mItems.size() > 0 && position < mItems.size() && position >= 0){
            return mItems.get(position).isSelected();
        }
        return false;
    }

    /**
     * An out-of-range position changes nothing, but the list is still notified.
     */
    public void setSelected(int position, boolean value){
        if(mItems != null && mItems.size() > 0 && position < mItems.size() && position >= 0){
            mItems.get(position).setSelected(value);
        }
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Holders are recycled, so every view state below is set on each bind, not only when it
        // differs.
        int rowType = getItemViewType(position);
        final Recording item;
        item = getItem(position);
        if(rowType == TYPE_ITEM) {
            // Ties this swipe layout to the recording id, so viewBinderHelper can restore or
            // change its open state.
            viewBinderHelper.bind(holder.swipeRevealLayout, item.getId());

            // Rows follow the adapter-wide mode without animation. Drag is locked in both modes,
            // and the more button is hidden while selecting.
            if(isOpen){
                holder.swipeRevealLayout.open(false);
                holder.swipeRevealLayout.setLockDrag(true);
                holder.more_button.setVisibility(View.INVISIBLE);
            }else {
                holder.swipeRevealLayout.close(false);
                holder.swipeRevealLayout.setLockDrag(true);
                holder.more_button.setVisibility(View.VISIBLE);
            }

            holder.titleLayout.setOnClickListener(clickListener);
            // The position is stored as a String tag for the shared clickListener.
            holder.titleLayout.setTag(""+position);

            RelativeLayout selectLayout = holder.swipeRevealLayout.findViewById(R.id.select_layout);
            final ImageView selectedImage = selectLayout.findViewById(R.id.select_recording);

            if(item.isSelected()) {
                selectedImage.setImageResource(R.drawable.ic_vector_selected);

            }else{
                selectedImage.setImageResource(R.drawable.ic_vector_notselected);
            }

            // Toggles the recording's flag and image in place without rebinding, then tells
            // selectedListener which way the selection changed.
            selectLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(!item.isSelected()){
                        item.setSelected(true);
                        selectedImage.setImageResource(R.drawable.ic_vector_selected);
                        selectedListener.onItemSelected();
                    }else{
                        item.setSelected(false);
                        selectedImage.setImageResource(R.drawable.ic_vector_notselected);
                        selectedListener.onItemDeselected();
                    }
                }
            });

            colorizeIcons(holder);

            // Normal font and colour are set first and replaced below only for the playing
            // recording, so a recycled holder doesn't keep the playing style.
            holder.duration.setTypeface(normalFont);
            holder.subtitle.setTypeface(normalFont);

            holder.duration.setTextColor(mTextColor);
            holder.duration.setVisibility(View.VISIBLE);
            holder.subtitle.setTextColor(mTextColor);
            holder.subtitle.setText((StringUtils.toCapitalFirstChar(DateUtils.getDateAndTimeShortMonth(mInflater.getContext(), item.getStart()))));
            holder.callType.setVisibility(View.VISIBLE);

            holder.duration.setText(DateUtils.getTime(mInflater.getContext(), item.getDuration(), true));

            if(item.isLocked()){
                holder.locked_button.setVisibility(View.VISIBLE);
            }else{
                holder.locked_button.setVisibility(View.GONE);
            }

            final PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(mContext);

            // A caller equal to the current number is shown with the outgoing icon; any other
            // caller gets the incoming icon.
            if(item.getCaller().equalsNumber(phoneNumberManager.getCurrentNumber())) {
                holder.callType.setImageResource(R.drawable.ic_vector_outgoing_call);
            }
            else{
                holder.callType.setImageResource(R.drawable.ic_vector_incoming_call);
            }

            if(AudioPlayerManager.getInstance(mContext).isAudioFileCurrentlyPlaying(item)){
                holder.duration.setTextColor(mTextColorSelected);
                holder.subtitle.setTextColor(mTextColorSelected);

                holder.duration.setTypeface(playingFont);
                holder.subtitle.setTypeface(playingFont);
            }

            // Closing a row, as when selection mode is turned off, clears that recording's
            // selection. Sliding past an offset of 0.01 hides the more button, which returns on
            // close.
            holder.swipeRevealLayout.setSwipeListener(new SwipeRevealLayout.SimpleSwipeListener() {
                @Override
                public void onClosed(SwipeRevealLayout view) {
                    super.onClosed(view);
                    holder.more_button.setVisibility(View.VISIBLE);
                    item.setSelected(false);
                    selectedImage.setImageResource(R.drawable.ic_vector_notselected);
                }

                @Override
                public void onOpened(SwipeRevealLayout view) {
                    super.onOpened(view);
                }

                @Override
                public void onSlide(SwipeRevealLayout view, float slideOffset) {
                    super.onSlide(view, slideOffset);
                    if (slideOffset >= 0.01F) {
                        holder.more_button.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
        else {

            // Header row: the month-and-year text of the recording's start date, with its first
            // character upper-cased.
            final Calendar c = DateUtils.getCalendarFromIso8601(item.getStart());
            String monthName = DateUtils.getMonthAndYear(c.getTimeInMillis());
            monthName =  monthName.substring(0, 1).toUpperCase() + monthName.substring(1);
            holder.title.setText(monthName);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows use list_header_item. The holder's bindings are optional, so fields for
        // views absent from that layout stay null.
        View view = null;
        if(viewType == TYPE_ITEM) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.specific_conversation_item_layout, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_header_item, parent, false);
        }
        return new ViewHolder(view);
    }

    /**
     * Receives each change made by tapping a row's select box. selectAll, deselectAll and clearing
     * on swipe-close are not reported.
     */
    public interface ItemSelectedListener {
        void onItemSelected();
        void onItemDeselected();
    }

    /**
     * Keeps the given list itself as the raw list, then rebuilds the rows. For recordings r0 and
     * r1 in January and r2 in February, the rows are r0 (header), r0, r1, r2 (header), r2, and the
     * header set is {0, 3}.
     */
    public void setItems(List<Recording> items) {

        this.mRawItems = items;

        mItems.clear();
        mSectionHeaders.clear();

        // Calendar months run 0 to 11, so starting at -1 makes the first recording always open a
        // section.
        int  lastMonth = -1;
        int  lastYear = -1;
        for(final Recording r: mRawItems) {

            final Calendar c = DateUtils.getCalendarFromIso8601(r.getStart());
            final int m = c.get(Calendar.MONTH);
            final int y = c.get(Calendar.YEAR);

            if (m != lastMonth || y != lastYear) {
                //create the separate row for showing month name
                addSectionHeaderItem(r);
            }
            mItems.add(r);

            lastYear = y;
            lastMonth =  m;
        }

        if(mSwipeLayout != null) {
            // Stops the pull-to-refresh spinner once the new rows are built, when a
            // SwipeRefreshLayout was supplied.
            mSwipeLayout.setRefreshing(false);
        }

        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @Nullable
        @BindView(R.id.title)
        public TextView title;

        @Nullable
        @BindView(R.id.subtitle)
        public TextView subtitle;

        @Nullable
        @BindView(R.id.duration)
        public TextView duration;

        @Nullable
        @BindView(R.id.locked_button)
        public ImageView locked_button;

        @Nullable
        @BindView(R.id.more_button)
        public ImageButton more_button;

        @Nullable
        @BindView(R.id.call_type)
        public ImageView callType;

        @Nullable
        @BindView(R.id.buttons)
        View buttons;

        @Nullable
        @BindView(R.id.linearLayout)
        LinearLayout titleLayout;

        @Nullable
        @BindView(R.id.swipe_reveal_layout)
        SwipeRevealLayout swipeRevealLayout;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Only layouts that have a buttons view get the more-menu listener.
            if (buttons != null) {
                buttons.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View view) {
                        // The more menu is blocked while selection mode is open, and for a row
                        // that has no adapter position while the list is laid out again.
                        if(!isOpen() && getAdapterPosition() != RecyclerView.NO_POSITION) {
                            moreButtonClickListener.recyclerMoreViewListClicked(view, getAdapterPosition(), ViewHolder.this);
                        }
                    }
                });
            }
        }
    }
}

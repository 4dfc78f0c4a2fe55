/*
 * Shows voicemail threads in a RecyclerView, one row per thread and a single view type. setItems
 * replaces the whole list, refreshes it and tells the parent fragment whether to show its empty
 * state. Binding a row looks up the contact for the thread's other number, shows a photo or
 * initials, and titles the row with the contact's name and type or the formatted number. It picks
 * fonts and colours by whether the thread has new messages and sets the subtitle to the most
 * recent call date. Row clicks go to the listener passed to the constructor.
 */
package com.calranor.bulkactions.threadedvoicemail;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.StringUtils;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.managers.ContactManager;
import com.calranor.models.PhoneNumber;
import com.calranor.uihelpers.ContactPhotoOrInitialsHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.api.VoicemailThread;
import com.calranor.vvm.utils.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ThreadedVoicemailAdapter extends RecyclerView.Adapter<ThreadedVoicemailAdapter.ViewHolder> {
    
    /**
     * The adapter's only view type, so onBindViewHolder's switch always takes this case.
     */
    private static final int TYPE_ITEM = 0;
    
    private Context mContext;
    private LayoutInflater mInflater;
    
    /**
     * The adapter's own list, which drives the count and binding; setItems fills it with the
     * elements of mRawItems.
     */
    private List<VoicemailThread> mItems;
    /**
     * Holds the list reference last passed to setItems.
     */
    private List<VoicemailThread> mRawItems;
    
    /**
     * Colours are resolved once in the constructor and reused for every bind.
     */
    private final int mTitleTextColor;
    private final int mSubtitleTextColor;
    private final int mTitleTextNewColor;
    private final int mSubtitleTextNewColor;
    private final int mContactImageColor;
    
    //region font
    private Typeface newMessageTitleFont;
    private Typeface newMessageSubTitleFont;
    private Typeface oldMessageTitleFont;
    private Typeface oldMessageSubTitleFont;
    //endregion
    
    //the parent fragment
    private ThreadedVoicemailFragment fragment;
    private View.OnClickListener clickListener;
    @Override
    public ThreadedVoicemailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context rather than mInflater.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.voicemailthread_item_layout, parent, false);
        // Every row shares this one listener, so the listener has to work out the row position
        // from the clicked view.
        v.setOnClickListener(clickListener);
        return new ViewHolder(v);
    }
    
    public ThreadedVoicemailAdapter(Context context,
                                    ThreadedVoicemailFragment fragment, View.OnClickListener clickListener) {
    
        mContext = context;
        mItems = new ArrayList<>();
        mRawItems = new ArrayList<>();
        mInflater = LayoutInflater.from(mContext);
        mTitleTextColor = ContextCompat.getColor(mContext, R.color.voicemail_thread_item_text_color);
        mSubtitleTextColor = ContextCompat.getColor(mContext, R.color.voicemail_thread_item_subtext_color);
        mTitleTextNewColor = ContextCompat.getColor(mContext, R.color.voicemail_thread_item_text_new_color);
        mSubtitleTextNewColor = ContextCompat.getColor(mContext, R.color.voicemail_thread_item_subtext_new_color);
        mContactImageColor = ContextCompat.getColor(mContext, R.color.ic_contact_photo_color);
        //region Fonts
        newMessageTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_title_new));
        newMessageSubTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_subtitle_new));
        oldMessageTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_title_old));
        oldMessageSubTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_subtitle_old));
        //endregion
        this.fragment = fragment;
        this.clickListener = clickListener;
    }
    
    @Override
    public int getItemCount() {
        return mItems.size();
    }
    
    public VoicemailThread getItem(int position) {
        // Positions outside 0..getItemCount()-1 throw IndexOutOfBoundsException.
        return mItems.get(position);
    }
    
    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a row slot rather than a particular thread.
        return position;
    }
    
    @Override
    public int getItemViewType(int position) { return TYPE_ITEM; }
    
    @Override
    public void onBindViewHolder(ThreadedVoicemailAdapter.ViewHolder viewHolder, int i) {
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_ITEM:
                VoicemailThread item = mItems.get(i);
                //region get the contact photo image and initial
                Contact contact = ContactManager.getInstance(mContext).getContactByNumber(item.getOtherPhoneNumber());
                ContactPhotoOrInitialsHelper.showPhotoOrInitials(mContext, contact, viewHolder.initial, viewHolder.image);
                //endregion
                //region get the contact and if we get the contact we show formatted info, else we display the phonenumber
                if (contact != null) {
                    //voicemail api -> add contact info
                    item.setContact(contact);
                    String title = contact.getNameAndType(item.getOtherPhoneNumber());
                    viewHolder.title.setText(title);
                } else {
                    PhoneNumber phone = item.getOtherPhoneNumber();
                    viewHolder.title.setText(phone.getFormattedNumber());
                }
                //endregion
                //region use style based on new messages or not
                if (item.getNewCount() > 0) {
                    viewHolder.title.setTypeface(newMessageTitleFont);
                    viewHolder.title.setTextColor(mTitleTextColor);
                    viewHolder.subtitle.setTypeface(newMessageSubTitleFont);
                    viewHolder.subtitle.setTextColor(mSubtitleTextNewColor);
                } else {
                    viewHolder.title.setTypeface(oldMessageTitleFont);
                    viewHolder.title.setTextColor(mTitleTextNewColor);
                    viewHolder.subtitle.setTypeface(oldMessageSubTitleFont);
                    viewHolder.subtitle.setTextColor(mSubtitleTextColor);
                }
                //endregion
    
                //region sub text
                String fTimestamp = StringUtils.toCapitalFirstChar(DateUtils.getDateAndTimeShortMonth(mInflater.getContext(),item.getMostRecentCallDate()));
                viewHolder.subtitle.setText(fTimestamp);
                //endregion
                break;
        }
    }
    
    public void setItems(List<VoicemailThread> items) {
        // A null list is ignored, leaving the rows and the empty state as they were.
        if (items != null) {
            this.mItems.clear();
            // Keeps the caller's list, but copies its elements into mItems, so later changes to
            // the caller's list do not show until the next setItems.
            this.mRawItems = items;
            this.mItems.addAll(this.mRawItems);
            // The list is refreshed before the fragment is told whether it is empty.
            notifyDataSetChanged();
            //region empty state
            if (this.mItems != null && this.mItems.size() != 0)
                fragment.showEmptyState(false);
            else fragment.showEmptyState(true);
            //endregion
        }
    }
    
    //viewholder
    public class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Public so the generated binding class can assign and clear these fields.
         */
        @BindView(R.id.title) public TextView title;
        @BindView(R.id.subtitle) public TextView subtitle;
        @BindView(R.id.contact_photo) public CircleImageView image;
        @BindView(R.id.initial) public TextView initial;
        @BindView(R.id.locked_button) public ImageButton locked_button;
        @BindView(R.id.more_button) public ImageView more_button;
    
        public ViewHolder(View v) {
            super(v);
            // Fills the annotated fields through the generated binding class, which throws if the
            // row layout is missing any of the ids.
            ButterKnife.bind(this, v);
        }
    }
}

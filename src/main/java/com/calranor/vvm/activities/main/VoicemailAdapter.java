/*
 * Turns voicemail messages into RecyclerView rows, sorted newest first and grouped into
 * month-and-year sections. A section's header row reuses the first message of that month. setItems
 * rebuilds two lists: mRawItems holds the sorted messages, and mItems holds the visible rows, with
 * mSectionHeaders recording which positions in mItems are headers. getItemViewType reads those
 * positions to choose a layout, onBindViewHolder styles each row, and removeItem deletes a row,
 * then shifts or drops headers to match.
 */
package com.calranor.vvm.activities.main;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.models.Contact;
import com.calranor.dashboard.utils.StringUtils;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.managers.AudioPlayerManager;
import com.calranor.uihelpers.ContactPhotoOrInitialsHelper;
import com.calranor.vvm.R;
import com.calranor.vvm.api.Message;
import com.calranor.vvm.utils.DateUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class VoicemailAdapter
		extends RecyclerView.Adapter<VoicemailAdapter.ViewHolder> {

	/**
	 * View types: a position listed in mSectionHeaders is a separator, and any other position is a
	 * message row.
	 */
	private static final int TYPE_ITEM = 0;
	private static final int TYPE_SEPARATOR = 1;

	/**
	 * Visible rows in display order. A header row is the same Message object as the row directly
	 * below it, so the first message of each month appears twice.
	 */
	private ArrayList<Message> mItems = new ArrayList<>();
	/**
	 * Sorted messages with no header duplicates; removeItem keeps this list in step by id.
	 */
	private ArrayList<Message> mRawItems = new ArrayList<>();
	private Context mContext;
	private LayoutInflater mInflater;
	private View.OnClickListener clickListener;
	private SwipeRefreshLayout mSwipeLayout;
	private final int mTitleTextColor;
	private final int mTitleTextNewColor;
	private final int mSubtitleTextColor;
	private final int mSubtitleTextNewColor;
	private final int mIconColor;
	private final int mMoreColor;
	private final int mTextColorSelected;
	private final int mPlayIconOverlay;
	private List<Integer> mSectionHeaders = new ArrayList<>();
	private RecyclerMoreClickListener moreButtonClickListener;
	private View mNoMessages;

	private Typeface newMessageTitleFont;
	private Typeface newMessageSubTitleFont;
	private Typeface oldMessageTitleFont;
	private Typeface oldMessageSubTitleFont;

	public VoicemailAdapter(Context context, View emptyMessages,
			SwipeRefreshLayout swipeLayout, RecyclerMoreClickListener listener,
			View.OnClickListener onClickListener) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.mNoMessages = emptyMessages;
		this.mSwipeLayout = swipeLayout;
		this.moreButtonClickListener = listener;
		this.clickListener = onClickListener;
		mTitleTextColor = ContextCompat.getColor(context,
				R.color.voicemail_list_item_text_color);
		mTitleTextNewColor = ContextCompat.getColor(context,
				R.color.voicemail_list_item_text_new_color);
		mSubtitleTextColor = ContextCompat.getColor(context,
				R.color.voicemail_list_item_subtext_color);
		mSubtitleTextNewColor = ContextCompat.getColor(context,
				R.color.voicemail_list_item_subtext_new_color);
		mIconColor = ContextCompat.getColor(this.mContext,
				R.color.list_item_menu_color);
		mMoreColor = ContextCompat.getColor(this.mContext,
				R.color.more_icon_color);
		mTextColorSelected = ContextCompat.getColor(this.mContext,
				R.color.voicemail_list_item_text_color_selected);
		mPlayIconOverlay = ContextCompat.getColor(this.mContext,
				R.color.voicemail_list_item_play_icon_overlay_color);

		//Setup the fonts
		newMessageTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_title_new));
		newMessageSubTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_subtitle_new));
		oldMessageTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_title_old));
		oldMessageSubTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_voicemail_item_subtitle_old));
	}

	/**
	 * Replaces all content by copying and sorting the messages, then inserting a header whenever
	 * the month or year differs from the previous message. Example: messages from March, March and
	 * February of one year give the rows header, msg, msg, header, msg, with mSectionHeaders = [0,
	 * 3].
	 */
	public void setItems(List<Message> messages) {
		mRawItems.clear();
		mRawItems.addAll(messages);

		mItems.clear();
		mSectionHeaders.clear();

		Collections.sort(mRawItems, new Comparator<Message>() {
			@Override
			public int compare(Message lhs, Message rhs) {
				// Negating the comparison puts later creation dates first.
				return lhs.getCreationDate()
						.compareTo(rhs.getCreationDate()) * -1;
			}
		});

		// -1 matches no real month or year, so the first message always opens a section.
		int lastMonth = -1;
		int lastYear = -1;

		for (Message message : mRawItems) {
			Calendar cal = DateUtils.getCalendarFromIso8601(message.getCreationDate());
			int monthNumber = cal.get(Calendar.MONTH);
			int yearNumber = cal.get(Calendar.YEAR);

			// Both fields are compared, so the same month in a different year still starts a new
			// section.
			if (monthNumber != lastMonth || yearNumber != lastYear) {
				addSectionHeaderItem(message);
			}

			addMessage(message);

			lastMonth = monthNumber;
			lastYear = yearNumber;
		}

		notifyDataSetChanged();

		if (mContext == null) {
			return;
		}

		if (mSwipeLayout != null) {
			mSwipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Empties only the visible rows; mRawItems and mSectionHeaders keep their contents until the
	 * next setItems.
	 */
	public void clear() {

		mItems.clear();
		notifyDataSetChanged();
	}

	public void addMessage(Message item) {

		mItems.add(item);

	}

	/**
	 * Records the new row's index as a header, and is called before addMessage so the header sits
	 * directly above its first message.
	 */
	public void addSectionHeaderItem(Message item) {

		mItems.add(item);
		mSectionHeaders.add(mItems.size() - 1);
		notifyDataSetChanged();
	}

	public boolean isEnabled(int position) {
		return getItemViewType(position) == TYPE_ITEM;
	}

	@Override
	public int getItemViewType(int position) {

		return mSectionHeaders.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
	}

	//Get the corresponding position in the Adapter for the item with the specified id
	public int getPositionForItemId(String itemId) {
		// Returns the first non-header position whose message id equals itemId, or -1 if none
		// matches. Header rows are skipped because they share their Message with the row below.
		int count = getItemCount();
		for (int i = 0; i < count; i++) {
			Message item = getItem(i);
			if (item != null) {
				if (!mSectionHeaders.contains(i)) {
					if (item.getId().equals(itemId)) {
						return i;
					}
				}
			}
		}

		return -1;
	}


	@Override
	public int getItemCount() {

		return mItems.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A position past the end, including on an empty list, gives null instead of throwing; a
	 * negative position goes straight to ArrayList.get.
	 */
	public Message getItem(int position) {

		if (mItems.size() == 0) {
			return null;
		}

		if (position >= mItems.size()) {
			return null;
		}

		return mItems.get(position);
	}

	/**
	 * Example: rows header(0), msg(1), header(2), msg(3) with headers [0, 2]. Removing 1 sets
	 * lastHeader to 0 and nextHeader to 2, which turns the headers into [0, 0]. Because 2 - 0 ==
	 * 2, the header at index 0 is then removed from both lists, leaving header(0), msg(1) with
	 * headers [0].
	 */
	public void removeItem(int position) {
		Message item = getItem(position);

		if (item == null) {
			return;
		}

		String originalId = item.getId();

		mItems.remove(position);
		notifyItemRemoved(position);

		//Remove the section header if there are no more items in that group following it
		int nextHeader = -1;
		int lastHeader = -1;
		int lastHeaderIndex = -1;
		//Find the header just before the position and shift the headers after it
		for (int i = 0; i < mSectionHeaders.size(); i++) {
			int headerIndex = mSectionHeaders.get(i);
			if (headerIndex == (position - 1)) {
				lastHeaderIndex = i;
				lastHeader = headerIndex;
			} else if (headerIndex > position) {
				if (nextHeader == -1) {
					//get the first one (this one)
					nextHeader = headerIndex;
				}
				//Subtract 1 from the headers that follow the deleted one
				mSectionHeaders.remove(i);
				// The entry at i was just removed and is re-added at the same index, so the loop's
				// size is unchanged. It moves down by 2 when the removed message was alone between
				// the header above and this one, because that header above is about to be dropped
				// as well.
				if (nextHeader != -1 && lastHeader != -1 && nextHeader - lastHeader == 2) {
					//We removed the only item in the correspondent group, bring the header closer
					mSectionHeaders.add(i, headerIndex - 2);
				} else {
					mSectionHeaders.add(i, headerIndex - 1);
				}
			}
		}

		for (int i = 0; i < mRawItems.size(); i++) {
			Message msg = mRawItems.get(i);
			if (msg.getId().equals(originalId)) {
				mRawItems.remove(i);
				break;
			}
		}

		// The header above is dropped when no later header exists and it is now the last row, or
		// when the next header sat two positions after it before the removal. The guard also
		// requires that such a header was found directly above position.
		if ((nextHeader == -1 && lastHeader != -1 && lastHeader == mItems.size() - 1)
				|| nextHeader - lastHeader == 2) {
			if (lastHeaderIndex >= 0 && lastHeader >= 0) {
				mSectionHeaders.remove(lastHeaderIndex);
				mItems.remove(lastHeader);
				notifyItemRemoved(lastHeader);
			}
		}

		// The empty view is shown once every row, headers included, is gone.
		if (getItemCount() == 0 && mNoMessages != null) {
			mNoMessages.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Returns the live list, so changes made by a caller alter the rows without notifying the
	 * adapter.
	 */
	public ArrayList<Message> getItems() {

		return mItems;
	}

	/**
	 * Message rows get the shared click listener on the whole row; header rows use a different
	 * layout and get no listener.
	 */
	@Override
	public VoicemailAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view;
		if (viewType == TYPE_ITEM) {
			view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.voicemail_item_layout, parent, false);
			view.setOnClickListener(clickListener);
		} else {
			view = LayoutInflater.from(parent.getContext())
					.inflate(R.layout.list_header_item, parent, false);
		}
		VoicemailAdapter.ViewHolder vh = new VoicemailAdapter.ViewHolder(view);
		return vh;
	}

	/**
	 * Message rows reset every styled property on each bind, because holders are recycled between
	 * rows of different states. New messages use the new fonts and colors, others use the old
	 * ones, and only archived messages show the lock icon. A message that AudioPlayerManager
	 * reports as playing then overrides the image, the subtitle styling and the title color.
	 */
	@Override
	public void onBindViewHolder(VoicemailAdapter.ViewHolder mViewHolder, final int position) {
		int rowType = getItemViewType(position);
		Message item = getItem(position);

		if (rowType == TYPE_ITEM) {
			mViewHolder.more_button.setVisibility(View.VISIBLE);
			mViewHolder.locked_button.setVisibility(View.INVISIBLE);
			mViewHolder.locked_button.setColorFilter(mIconColor);
			mViewHolder.more_button.setColorFilter(mMoreColor);

			if (item.getState().equals("new")) {
				mViewHolder.title.setTypeface(newMessageTitleFont);
				mViewHolder.title.setTextColor(mTitleTextNewColor);
				mViewHolder.subtitle.setTypeface(newMessageSubTitleFont);
				mViewHolder.subtitle.setTextColor(mSubtitleTextNewColor);
				mViewHolder.duration.setTypeface(newMessageSubTitleFont);
				mViewHolder.duration.setTextColor(mSubtitleTextNewColor);
			} else {
				if (item.getState().equals("archived")) {
					mViewHolder.locked_button.setVisibility(View.VISIBLE);
				}
				mViewHolder.title.setTextColor(mTitleTextColor);
				mViewHolder.title.setTypeface(oldMessageTitleFont);
				mViewHolder.duration.setTypeface(oldMessageSubTitleFont);
				mViewHolder.subtitle.setTypeface(oldMessageSubTitleFont);
				mViewHolder.duration.setTextColor(mSubtitleTextColor);
				mViewHolder.subtitle.setTextColor(mSubtitleTextColor);
			}

			Contact contact = item.getContact();
			mViewHolder.title.setText(item.getContactName(mInflater.getContext()));
			String date_str = DateUtils.getDateAndTimeShortMonth(
					mInflater.getContext(), item.getCreationDate());
			date_str = StringUtils.toCapitalFirstChar(date_str);
			mViewHolder.subtitle.setText(date_str);

			mViewHolder.duration.setText(
					DateUtils.getTime(mInflater.getContext(), item.getDuration(), true));

			if (AudioPlayerManager.getInstance(mContext)
					.isAudioFileCurrentlyPlaying(item)) {

				mViewHolder.image.setImageResource(R.drawable.ic_vector_play_vvm);
				mViewHolder.duration.setTextColor(mSubtitleTextColor);
				mViewHolder.subtitle.setTextColor(mSubtitleTextColor);
				mViewHolder.duration.setTypeface(oldMessageSubTitleFont);
				mViewHolder.subtitle.setTypeface(oldMessageSubTitleFont);
				mViewHolder.image.setColorFilter(mPlayIconOverlay);
				mViewHolder.title.setTypeface(newMessageTitleFont);
				mViewHolder.title.setTextColor(mTextColorSelected);
				mViewHolder.initial.setVisibility(View.GONE);
			} else {
				createContactImage(contact, mViewHolder);
			}
		} else {
			// Header rows show the month and year of the message at this position, with the first
			// character uppercased.
			mViewHolder.title.setVisibility(View.VISIBLE);
			String monthAndYear = DateUtils.getMonthAndYear(
					DateUtils.getCalendarFromIso8601(item.getCreationDate()).getTimeInMillis());
			String section = monthAndYear.substring(0, 1).toUpperCase()
					+ monthAndYear.substring(1);
			mViewHolder.title.setText(section);
		}
	}

	private void createContactImage(Contact contact, VoicemailAdapter.ViewHolder holder) {
		ContactPhotoOrInitialsHelper.showPhotoOrInitials(mContext, contact,
				holder.initial, holder.image);
	}

	/**
	 * ButterKnife.bind fills these fields; every one except title stays null when the inflated
	 * layout lacks its id.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {
		@Nullable @BindView(R.id.buttons) public LinearLayout buttons;
		@Nullable @BindView(R.id.duration) public TextView duration;
		@BindView(R.id.title) public TextView title;
		@Nullable @BindView(R.id.subtitle) public TextView subtitle;
		@Nullable @BindView(R.id.contact_photo) public CircleImageView image;
		@Nullable @BindView(R.id.initial) public TextView initial;
		@Nullable @BindView(R.id.locked_button) public ImageView locked_button;
		@Nullable @BindView(R.id.more_button) public ImageView more_button;

		public ViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);

			if (buttons != null) {
				buttons.setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View view) {

								int adapterPosition = getAdapterPosition();
								// NO_POSITION means the holder is no longer tied to an adapter
								// row, so the click is ignored.
								if (adapterPosition == RecyclerView.NO_POSITION) {
									return;
								}
								// The listener receives the clicked view, the row position and the
								// Message that getItem returns for that position.
								moreButtonClickListener.recyclerMoreViewListClicked(view,
										adapterPosition,
										getItem(adapterPosition));
							}
						});
			}
		}
	}
}

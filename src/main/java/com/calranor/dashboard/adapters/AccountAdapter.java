/*
 * Lists every phone number in the app database as a row, each with its matching contact's photo
 * and name when one exists. The row for the current number is highlighted. The constructor
 * resolves colours and fonts once and snapshots the numbers into mData. onBindViewHolder then
 * chooses photo, subtitle and styling for each row, and clicks are reported with the row's item.
 */
package com.calranor.dashboard.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.application.BaseApplication;
import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.dashboard.utils.TypefaceUtils;
import com.calranor.managers.ContactManager;
import com.calranor.managers.PhoneNumberManager;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;
import com.calranor.vvm.activities.main.PhoneNumberSpinnerItem;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AccountAdapter extends RecyclerView.Adapter<AccountAdapter.AccountItemViewHolder> {

	/**
	 * Inner, non-static class, so onClick can read the outer adapter's mData.
	 */
	public class AccountItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		@BindView(R.id.spinner_title)
		TextView title;
		@BindView(R.id.spinner_contact_photo)
		CircleImageView photo;
		@BindView(R.id.spinner_subtitle)
		TextView subTitle;
		private RecyclerClickListener recyclerClickListener;

		public AccountItemViewHolder(View itemView, RecyclerClickListener recyclerClickListener) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			this.recyclerClickListener = recyclerClickListener;
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The layout position is used both as the reported index and to fetch the item that is
			// passed to the listener.
			recyclerClickListener.recyclerViewListClicked(v, this.getLayoutPosition(), mData.get(this.getLayoutPosition()));
		}
	}

	/**
	 * Filled only in the constructor, so numbers added to the database later appear only in a new
	 * adapter.
	 */
	private List<PhoneNumberSpinnerItem> mData = new ArrayList<>();
	private final Context mContext;
	private final int titleActiveColor;
	private final int titleColor;
	private final int subtitleActiveColor;
	private final int subtitleColor;
	private Typeface activeTitleFont;
	private Typeface activeSubtitleFont;
	private Typeface inactiveSubtitleFont;
	private Typeface inactiveTitleFont;
	private Typeface addButtonFont;

	private RecyclerClickListener clickListener;


	public AccountAdapter(Context context, RecyclerClickListener recyclerClickListener) {
		mContext = context;

		// The colours and fonts are resolved once here and reused on every bind.
		titleActiveColor = ContextCompat.getColor(mContext, R.color.account_adapter_highlight_color);
		titleColor = ContextCompat.getColor(mContext, R.color.account_title_color);
		subtitleActiveColor = ContextCompat.getColor(mContext, R.color.account_adapter_subtitle_highlight_color);
		subtitleColor = ContextCompat.getColor(mContext, R.color.account_subtitle_color);

		activeTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_choose_number_item_title_active));
		activeSubtitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_choose_number_item_subtitle_active));
		inactiveSubtitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_choose_number_item_subtitle_inactive));
		inactiveTitleFont = TypefaceUtils.getCustomFont(context, context.getString(R.string.font_choose_number_item_title_inactive));


		this.clickListener = recyclerClickListener;

		// Snapshot of the stored numbers taken when the adapter is built.
		final List<PhoneNumber> phoneNumbers = BaseApplication.getPhoneNumbersDatabase().getPhoneNumbers();


		ContactManager contactManager = ContactManager.getInstance(context);
		for (PhoneNumber phoneNumber : phoneNumbers) {
			PhoneNumberSpinnerItem phoneNumberSpinnerItem = new PhoneNumberSpinnerItem(phoneNumber);
			// The contact may be null when no contact matches this number; onBindViewHolder then
			// shows the default icon and hides the subtitle.
			phoneNumberSpinnerItem.setContact(contactManager.getContactByNumber(phoneNumber));
			mData.add(phoneNumberSpinnerItem);
		}

	}

	public PhoneNumberSpinnerItem getItem(int position) {
		return mData.get(position);
	}


	@Override
	public AccountItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.spinner_drop_down_view, parent, false);
		return new AccountItemViewHolder(view, clickListener);
	}


	@Override
	public int getItemCount() {
		return mData.size();
	}


	@Override
	public void onBindViewHolder(final AccountItemViewHolder holder, int position) {

		final PhoneNumberSpinnerItem currentItem = getItem(position);
		// The tint is reapplied on every bind because a recycled holder may have had it cleared by
		// an earlier successful photo load.
		holder.photo.setColorFilter(ContextCompat.getColor(mContext, R.color.account_photo_color));

		if (currentItem.getContact() != null) {
			Picasso.with(mContext).load(currentItem.getContact().getContentUri())
					.error(R.drawable.ic_vector_unknown_account_primary)
					.placeholder(R.drawable.ic_vector_unknown_account_primary)
					.into(holder.photo, new Callback() {

						@Override
						public void onSuccess() {
							// Once the real photo loads, the tint is removed so the photo shows in
							// its own colours.
							holder.photo.setColorFilter(null);
						}

						@Override
						public void onError() {

						}
					});
			holder.subTitle.setText(currentItem.getContact().getName());
			holder.subTitle.setVisibility(View.VISIBLE);
			holder.title.setText(currentItem.getPhoneNumber().getFormattedNumber());
		} else {
			holder.photo.setImageResource(R.drawable.ic_vector_unknown_account_primary);
			// GONE collapses the subtitle space so the title stands alone.
			holder.subTitle.setVisibility(View.GONE);
		}
		// In both branches the title is the formatted number.
		holder.title.setText(currentItem.getPhoneNumber().getFormattedNumber());


		PhoneNumberManager phoneNumberManager = PhoneNumberManager.getInstance(BaseApplication.getContext());
		// The item is compared with the manager's current number on every bind. If the current
		// number is the second item, only row 1 gets the active colours and fonts. Both branches
		// set all four properties, because recycled holders keep the last styling they were given.
		if (currentItem.getPhoneNumber().equalsNumber(phoneNumberManager.getCurrentNumber())) {

			holder.title.setTextColor(titleActiveColor);
			holder.title.setTypeface(activeTitleFont);

			holder.subTitle.setTextColor(subtitleActiveColor);
			holder.subTitle.setTypeface(activeSubtitleFont);
		} else {
			holder.title.setTextColor(titleColor);
			holder.title.setTypeface(inactiveTitleFont);

			holder.subTitle.setTextColor(subtitleColor);
			holder.subTitle.setTypeface(inactiveSubtitleFont);
		}

	}
}

/*
 * Shows a caller-supplied list of phone numbers, with each number's type label as the title and
 * the formatted number as the subtitle. Clicking a row hands its position and PhoneNumber to the
 * RecyclerClickListener given to the constructor.
 */
package com.calranor.dashboard.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.models.PhoneNumber;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.List;

public class MultipleNumbersAdapter extends RecyclerView.Adapter<MultipleNumbersAdapter.NumberItemViewHolder> {

	public class NumberItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		@BindView(R.id.spinner_title)
		TextView mTitle;
		@BindView(R.id.spinner_subtitle)
		TextView mSubTitle;
		private RecyclerClickListener recyclerClickListener;

		public NumberItemViewHolder(View itemView, RecyclerClickListener recyclerClickListener) {
			super(itemView);
			ButterKnife.bind(this, itemView);
			this.recyclerClickListener = recyclerClickListener;
			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// The layout position picks the PhoneNumber from the outer adapter's mData, which is
			// reachable because the holder is an inner class.
			recyclerClickListener.recyclerViewListClicked(v, this.getLayoutPosition(), mData.get(this.getLayoutPosition()));
		}
	}

	private List<PhoneNumber> mData = new ArrayList<>();

	private RecyclerClickListener recyclerClickListener;

	public MultipleNumbersAdapter(Context context, List<PhoneNumber> phoneNumbers, RecyclerClickListener recyclerClickListener) {
		// Keeps a reference to the caller's list rather than a copy, so later changes to that list
		// show after a notify. A null list makes getItemCount throw.
		mData = phoneNumbers;
		this.recyclerClickListener = recyclerClickListener;
	}

	public PhoneNumber getItem(int position) {
		return mData.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same view type and the one layout inflated in onCreateViewHolder.
		return 0;
	}

	@Override
	public int getItemCount() {
		return mData.size();
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public NumberItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.contact_multiple_numbers_layout, parent, false);
		return new NumberItemViewHolder(view, recyclerClickListener);
	}

	@Override
	public void onBindViewHolder(final NumberItemViewHolder holder, int position) {
		PhoneNumber phoneNumber = getItem(position);
		holder.mSubTitle.setText(phoneNumber.getFormattedNumber());
		holder.mTitle.setText(phoneNumber.getTypeStr());
	}

}

/*
 * Binds Key objects to draggable card rows in a RecyclerView. Tapping a card calls the host
 * activity's openGroup with that row's key. Pressing the drag handle calls the
 * OnStartDragListener, and each move swaps entries in the list in place. When a drag ends with the
 * row at a new position, the fragment is told to save the new order. setItems also switches the
 * fragment's empty and loading states.
 */
package com.calranor.callerhandling.activites.key_menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.callerhandling.api.Key;
import com.calranor.dashboard.utils.AppUtils;
import com.calranor.dashboard.utils.DragHelper.ItemTouchHelperAdapter;
import com.calranor.dashboard.utils.DragHelper.ItemTouchHelperViewHolder;
import com.calranor.vvm.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PressMenuAdapter extends RecyclerView.Adapter<PressMenuAdapter.ItemViewHolder> implements ItemTouchHelperAdapter {

	/**
	 * The click listener casts this to PressMenuActivity, so the adapter must be created with that
	 * activity.
	 */
	private Context mContext;
	private List<Key> items;
	private final OnStartDragListener dragStartListener;
    public PressMenuFragment fragment;


    /**
     * One listener is shared by all rows; the holder comes from the tag set in onBindViewHolder,
     * and getAdapterPosition gives the row's current position even after drags.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override public void onClick(View v) {
			// find out which position was clicked
			ItemViewHolder viewHolder = (ItemViewHolder) v.getTag();
			int position = viewHolder.getAdapterPosition();
			try {
				((PressMenuActivity) mContext).openGroup(items.get
						(position));
			} catch (ArrayIndexOutOfBoundsException e) {
				AppUtils.log(this, "probably deleted a row and tried to go into another row");
			}

		}
	};


	public PressMenuAdapter(Context context, OnStartDragListener dragStartListener, PressMenuFragment fragment) {
		mContext = context;
		items = new ArrayList<>();
		this.dragStartListener = dragStartListener;
        this.fragment = fragment;
	}

	/**
	 * Keeps the given list itself, so later drag swaps also reorder the caller's list. A null or
	 * empty list shows the empty state, and loading is hidden in both cases.
	 */
	public void setItems(List<Key> items) {
        this.items = items;
        if (items != null && items.size() != 0) {
            fragment.showEmptyState(false);
        } else {
            fragment.showEmptyState(true);
        }
        fragment.showLoading(false);
        notifyDataSetChanged();
	}

	public List<Key> getItems() {
        return this.items;
	}

	@Override public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent
			.getContext())
			.inflate(R.layout.press_menu_item, parent, false);
		return new ItemViewHolder(view);
	}

	@SuppressLint("ClickableViewAccessibility") @Override public void onBindViewHolder(final ItemViewHolder holder, int position) {
		Key key = items.get(position);
		holder.container.setOnClickListener(null);
		// The drag starts on ACTION_DOWN of the handle, with no long press needed; returning false
		// leaves the event unconsumed.
		holder.drag_button.setOnTouchListener((v, event) -> {
			if (event.getAction() == MotionEvent.ACTION_DOWN) dragStartListener.onStartDrag(holder);
			return false;
		});
		holder.container.setOnClickListener(clickListener);
		holder.container.setTag(holder);

//		Set the key name
		holder.name.setText(key.getName());
//		set the key number
		holder.numberText.setText(key.getNumber());
//		setting the CallDetails such as simultaneously or the order in which they call if it is sequentially
        holder.callDetails.setText(callMethodOrderBy(key.getCallMethod(), key.getOrderBy()));
	}

	/**
	 * callMethod is matched case-sensitively and orderBy case-insensitively; an unrecognised
	 * callMethod yields an empty string.
	 */
	private String callMethodOrderBy(String callMethod, String orderBy) {
        String orderByMessage = "";

        if (callMethod.equals("simultaneously")) {
            orderByMessage = mContext.getString(R.string.call_simultant);

        } else if (callMethod.equals("sequentially")) {
            if (orderBy.equalsIgnoreCase("latestUnbridge")) orderByMessage = mContext.getString(R.string.call_chain_intelligent);
            else orderByMessage = mContext.getString(R.string.call_chain_determined);
        }

        return orderByMessage;
    }

	@Override public int getItemCount() {
		return items.size();
	}


	/**
	 * Adjacent swaps shift the rows in between. Example: from 1 to 3 swaps (1,2) then (2,3), so
	 * the item ends at 3 and the old items 2 and 3 move to 1 and 2, matching the single
	 * notifyItemMoved.
	 */
	@Override
	public void onItemMove(RecyclerView.ViewHolder holder, int fromPosition, int toPosition) {
		if (fromPosition < toPosition) {
			for (int i = fromPosition; i < toPosition; i++) {
				Collections.swap(items, i, i + 1);
			}
		} else {
			for (int i = fromPosition; i > toPosition; i--) {
				Collections.swap(items, i, i - 1);
			}
		}
		notifyItemMoved(fromPosition, toPosition);
	}

    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public void onDrop() {
    }

    @Override
    public void update() {

	}


	public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {

		@BindView(R.id.name) TextView name;
		@BindView(R.id.callDetails) TextView callDetails;
		@BindView(R.id.number_text) TextView numberText;

		@BindView(R.id.drag_button) FrameLayout drag_button;

		@BindView(R.id.root_layout) CardView container;

		/**
		 * Adapter position recorded when a drag starts, compared in onItemClear.
		 */
		private int position;



		public ItemViewHolder(View itemView) {
			super(itemView);
			ButterKnife.bind(this, itemView);
//            Empty click listener for the drag handle
			drag_button.setOnClickListener(v -> {
			});
		}

		@Override public void onItemSelected(Context context) {
//          This is when a drag starts
			position = getAdapterPosition();
		}

		/**
		 * A row dragged from 2 and dropped back at 2 saves nothing; any other drop passes the
		 * whole reordered list to the fragment.
		 */
		@Override public void onItemClear(Context context) {
//          This callback is when a drag finishes, so I use it to tell the fragment to save the new key menu order
			if (getAdapterPosition() != position) {
				fragment.updateKeyMenuOrder(items);
			}
		}

		@Override public void onClick(View v) {
		}
	}


	/**
	 * onBindViewHolder calls this on ACTION_DOWN of a row's drag handle.
	 */
	public interface OnStartDragListener {
		void onStartDrag(RecyclerView.ViewHolder viewHolder);
	}
}

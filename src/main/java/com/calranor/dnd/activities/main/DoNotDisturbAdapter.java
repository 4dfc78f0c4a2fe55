/*
 * Feeds a RecyclerView with do-not-disturb entries under a single header row. setItems puts a
 * placeholder DoNotDisturbEntry at position 0 and records 0 in mSectionHeaders, so getItemViewType
 * gives that row the header layout and onBindViewHolder shows the "current periods" title there,
 * while real entries start at position 1. After every change, onChange empties a list that holds
 * only the header and tells the fragment whether to show its empty state. Taps on whole rows go to
 * the View.OnClickListener, root taps go to the RecyclerClickListener, and more-button taps go to
 * the RecyclerMoreClickListener.
 */
package com.calranor.dnd.activities.main;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.utils.DragHelper.ItemTouchHelperViewHolder;
import com.calranor.dnd.api.DoNotDisturbEntry;
import com.calranor.managers.DoNotDisturbManager;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public class DoNotDisturbAdapter extends RecyclerView.Adapter<DoNotDisturbAdapter.ItemViewHolder> {

    private List<DoNotDisturbEntry> mData;
    private RecyclerMoreClickListener mMoreClickListener;
    private RecyclerClickListener recyclerClickListener;
    private View.OnClickListener clickListener;
    private DoNotDisturbFragment fragment;
    private Context mContext;
    /**
     * Holds the positions that use the header layout; setItems only ever adds position 0.
     */
    private TreeSet<Integer> mSectionHeaders;
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;



    public DoNotDisturbAdapter(Context context, RecyclerMoreClickListener moreClickListener, View.OnClickListener clickListener, DoNotDisturbFragment fragment, RecyclerClickListener recyclerClickListener) {
        mData = new ArrayList<>();
        this.mSectionHeaders = new TreeSet<>();
        mContext = context;
        this.mMoreClickListener = moreClickListener;
        this.clickListener = clickListener;
        this.fragment = fragment;
        this.recyclerClickListener = recyclerClickListener;
    }

    /**
     * Works on a copy, so dropping the header here does not change mData; an empty adapter gives
     * an empty list.
     */
    public List<DoNotDisturbEntry> getItems() {
        List<DoNotDisturbEntry> list = new ArrayList<>(mData);
        if (list.size() > 0) {
            list.remove(0);
        }
        return list;
    }

    /**
     * List.get throws IndexOutOfBoundsException for a position outside the list.
     */
    public DoNotDisturbEntry getItem(int position) {
        if (mData != null) {
            return mData.get(position);
        }
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        return mSectionHeaders.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    public void remove(String id) {

        DoNotDisturbManager dndManager = DoNotDisturbManager.getInstance(mContext);

        // The manager finds the entry's index by id inside mData, so that index includes the
        // header offset.
        int index = dndManager.getEntryPositionById(mData, id);
        mData.remove(index);
        onChange();
        notifyDataSetChanged();
    }

    //Show empty state on change
    private void onChange() {
        // A size of 1 or less means only the header, or nothing, is left. For example, removing
        // the last entry from [header, e1] leaves size 1, which is cleared to 0, and the fragment
        // then shows its empty state.
        if (mData.size() <= 1) {
            mData.clear();
        }
        fragment.showEmptyState(mData.isEmpty());
    }

    /**
     * For example, three entries give an mData of size 4, with the header at 0 and the entries at
     * 1 to 3. An empty list gives the header alone, which onChange then clears.
     */
    public void setItems(List<DoNotDisturbEntry> items) {
        mData.clear();
        mSectionHeaders.clear();
        mData.add(new DoNotDisturbEntry());
        mSectionHeaders.add(0);
        mData.addAll(items);
        onChange();
        notifyDataSetChanged();
    }


    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_SEPARATOR) {
            return new ItemViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_header_item, parent, false));
        } else {
            View view;

            view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.do_not_disturb_actual_period_item, parent, false);
            // Only entry rows get the outer click listener; the header view has none.
            view.setOnClickListener(clickListener);
            return new ItemViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {

        DoNotDisturbEntry entry = mData.get(position);

        // The header is recognised here by position 0, not by view type.
        if (position == 0) {
            holder.title.setText(mContext.getString(R.string.current_periods));
        } else {

            // Any exception from the entry getters or DateUtils is caught, so a row whose data
            // can't be formatted keeps whatever text its views already held.
            try {
                holder.title.setText(entry.getTitle());
                // All-day entries show a fixed label instead of a start and end time range.
                if (entry.isAllDay()) {
                    holder.subTitle.setText(R.string.dnd_cal_all_day);
                } else {
                    holder.subTitle.setText(DateUtils.getDateAndTimeDnd(mContext, entry.getStartDateLong(), entry.getEndDateLong()));
                }

                // The day of the month and the short month name both come from getBegin.
                holder.date.setText(String.valueOf(DateUtils.getDayInMonth(entry.getBegin())));
                holder.month.setText(DateUtils.getMonthShort(entry.getBegin()));
            } catch (Exception e) {
            }
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener {

        @Nullable
        @BindView(R.id.date)
        TextView date;
        @Nullable
        @BindView(R.id.month)
        TextView month;
        @Nullable
        @BindView(R.id.title)
        TextView title;
        @Nullable
        @BindView(R.id.subTitle)
        TextView subTitle;
        @Nullable
        @BindView(R.id.more_button)
        ImageView more_button;
        @Nullable
        @BindView(R.id.eventRel)
        RelativeLayout root;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);

            // The header layout can lack these views, in which case optional binding leaves the
            // fields null.
            if (more_button != null) {
                more_button.setOnClickListener(this);
            }

            if (root != null) {
                root.setOnClickListener(this);
            }
        }

        @Override
        public void onItemSelected(Context c) {
        }

        @Override
        public void onItemClear(Context c) {
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition indexes mData directly, so position 1 is the first real entry. The
            // entry itself is passed as the last argument.
            if (v.getId() == R.id.more_button) {
                mMoreClickListener.recyclerMoreViewListClicked(v, this.getLayoutPosition(), mData.get(this.getLayoutPosition()));
            } else {
                recyclerClickListener.recyclerViewListClicked(v, this.getLayoutPosition(), mData.get(this.getLayoutPosition()));

            }
        }
    }

    /**
     * Passes the entry's current end time to addHour and then redraws the whole list. getItem
     * throws for a position outside mData.
     */
    public void addOneHour(int position) {

        DoNotDisturbEntry item = getItem(position);
        item.addHour(item.getEndDateLong());

        this.notifyDataSetChanged();

    }
}

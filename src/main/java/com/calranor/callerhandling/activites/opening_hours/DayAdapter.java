/*
 * Binds a list of Day objects to rows. Each row shows the day's title plus either the formatted
 * open–close time in the active colour or the closed text in the sub-text colour. setItems swaps
 * the whole list and redraws every row. The view holder reports clicks with the day at the clicked
 * position.
 */
package com.calranor.callerhandling.activites.opening_hours;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calranor.callerhandling.api.Day;
import com.calranor.callerhandling.utils.OpeningHoursUtils;
import com.calranor.dashboard.interfaces.RecyclerClickListener;
import com.calranor.vvm.R;

import java.util.List;

/**
 * The week list of OpeningHoursActivity: one row per weekday with its open and close times, or
 * "closed" when either is missing. A row click hands the day to the listener, which opens DayDialog.
 */
public class DayAdapter extends RecyclerView.Adapter<DayAdapter.DayViewHolder> {

    private final Context mContext;
    private final RecyclerClickListener mClickListener;
    /**
     * Held by reference. Changes made to the list outside setItems show only after the adapter is
     * notified.
     */
    private List<Day> mDays;

    public DayAdapter(Context context, List<Day> days, RecyclerClickListener clickListener) {
        mContext = context;
        mDays = days;
        mClickListener = clickListener;
    }

    public void setItems(List<Day> days) {
        mDays = days;
        // Redraws every row, since the whole list may have changed.
        notifyDataSetChanged();
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.opening_hours_day_item, parent, false);
        return new DayViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DayViewHolder holder, int position) {
        Day day = mDays.get(position);

        holder.title.setText(day.getTitle());

        // Both times must be present. A day with only an open time is shown as closed.
        if (day.open != null && day.close != null) {
            // The format takes four values in order: open hour, open minute, close hour and close
            // minute, each passed through getCorrectTime.
            holder.hours.setText(mContext.getString(R.string.opening_hours_time_format,
                    OpeningHoursUtils.getCorrectTime(day.open.hour),
                    OpeningHoursUtils.getCorrectTime(day.open.minute),
                    OpeningHoursUtils.getCorrectTime(day.close.hour),
                    OpeningHoursUtils.getCorrectTime(day.close.minute)));
            holder.hours.setTextColor(ContextCompat.getColor(mContext, R.color.open_hours_active));
        } else {
            holder.hours.setText(mContext.getString(R.string.closed));
            holder.hours.setTextColor(ContextCompat.getColor(mContext, R.color.sub_text_color));
        }
    }

    @Override
    public int getItemCount() {
        return mDays.size();
    }

    public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;
        final TextView hours;

        DayViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            hours = view.findViewById(R.id.subtitle);
            // The holder listens to the whole row, so a tap anywhere on it counts.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position can be NO_POSITION while the list is being changed. Such clicks are
            // dropped so mDays.get is never called with -1.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                mClickListener.recyclerViewListClicked(v, position, mDays.get(position));
            }
        }
    }
}

/*
 * Feeds a RecyclerView with calendar days grouped under month headers. setItems flattens the days
 * into the row list mData, adding a header row whenever the month or year of a day's first event
 * changes, and records those row indices in mSectionHeaders. getItemViewType reads that set to
 * choose between the header layout and the day container layout. Each day row is rebuilt on bind
 * with one inflated child per event, while events keeps every event of every day in order for
 * index lookups. The hosting fragment is told after each setItems whether the list is empty.
 */
package com.calranor.dnd.activities.from_calendar;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calranor.dashboard.interfaces.RecyclerMoreClickListener;
import com.calranor.dashboard.utils.DragHelper.ItemTouchHelperViewHolder;
import com.calranor.dnd.model.CalendarDay;
import com.calranor.dnd.model.CalendarEvent;
import com.calranor.vvm.R;
import com.calranor.vvm.utils.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TreeSet;

public class FromCalendarAdapter extends RecyclerView.Adapter<FromCalendarAdapter.ItemViewHolder> {
    private Context mContext;
    private RecyclerMoreClickListener mMoreClickListener;
    /**
     * Adapter rows. Each header row holds the same CalendarDay as the day row that follows it.
     */
    private List<CalendarDay> mData = new ArrayList<>();
    private List<CalendarDay> mRawItems = new ArrayList<>();
    private View.OnClickListener clickListener;
    private FromCalendarFragment fragment;

    private List<CalendarEvent> events = new ArrayList<>();

    /**
     * Row indices in mData that render as month headers; getItemViewType tests membership here.
     */
    private TreeSet<Integer> mSectionHeaders = new TreeSet<>();

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_SEPARATOR = 1;

    public FromCalendarAdapter(Context context, RecyclerMoreClickListener moreListener, View.OnClickListener clickListener, FromCalendarFragment fragment) {
        super();
        mContext = context;
        LayoutInflater.from(context);
        mMoreClickListener = moreListener;
        this.clickListener = clickListener;
        this.fragment = fragment;
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder, View.OnClickListener  {

        @Nullable
        @BindView(R.id.container)
        LinearLayout container;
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
        ImageButton more_button;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Only layouts that contain more_button get this holder as their click handler.
            if (more_button != null)
                more_button.setOnClickListener(this);
        }

        @Override
        public void onItemSelected(Context context) {
        }

        @Override
        public void onItemClear(Context context) {
        }

        @Override
        public void onClick(View view) {
            // The layout position counts header rows too, so it indexes mData directly, not
            // events.
            mMoreClickListener.recyclerMoreViewListClicked(view, this.getLayoutPosition(), mData.get(this.getLayoutPosition()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return mSectionHeaders.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
    }

    /**
     * Must be called right after the day has been appended. The header takes the index of that
     * last row, and the day is then appended again after it, so the header row and the day row
     * share one CalendarDay.
     */
    public void addSectionHeaderItem(CalendarDay item) {
        mSectionHeaders.add(mData.size()-1);
        mData.add(item);
    }

    /**
     * Worked example: days D1 and D2 in January and D3 in February give mData [D1, D1, D2, D3, D3]
     * and headers {0, 3}. Row 0 is the January header, rows 1 and 2 are D1 and D2, row 3 is the
     * February header and row 4 is D3.
     */
    public void setItems(List<CalendarDay> items) {

        events.clear();
        mData.clear();
        mSectionHeaders.clear();
        int itemMonth = -1;
        int itemYear = -1;

        for (CalendarDay item: items){
            mData.add(item);
            events.addAll(item.getEvents());
            Calendar cal = new GregorianCalendar();
            // Each day must carry at least one event, since the month and year come from its first
            // event's start time in the default time zone.
            cal.setTimeInMillis(item.getEvents().get(0).getStartDate());
            int month = cal.get(Calendar.MONTH);
            int year = cal.get(Calendar.YEAR);
            if ( month != itemMonth || year != itemYear ){
                addSectionHeaderItem(item);
            }
            itemYear = year;
            itemMonth = month;
        }
        if (mData == null || mData.size() == 0) {
            fragment.showEmptyState(true);
        }else {
            fragment.showEmptyState(false);
        }
        notifyDataSetChanged();
    }



    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Header rows get no click listener, while day rows forward taps on the whole row to
        // clickListener.
        if (viewType == TYPE_SEPARATOR) {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.recycler_header_item, parent, false);
            return new ItemViewHolder(itemView);

        } else {

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View itemView = inflater.inflate(R.layout.dnd_container, parent, false);
            itemView.setOnClickListener(clickListener);

            return new ItemViewHolder(itemView);
        }
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemHolder, int position) {
        CalendarDay day = mData.get(position);
        int type =  getItemViewType(position);
        int i = 0;
        switch (type){
            case TYPE_ITEM:
                // Cleared first because a recycled holder still carries the previous day's event
                // views.
                itemHolder.container.removeAllViews();
                for (CalendarEvent c: day.getEvents()){
                    // events is filled once in setItems, in list order.
                    i++;
                    addView(itemHolder, c, i);
                }
                break;

            case TYPE_SEPARATOR:
                // The label comes from the first event's month and year, with only its first
                // character upper-cased.
                String label = DateUtils.getMonthAndYear(day.getEvents().get(0).getStartDate());
                label = label.substring(0,1).toUpperCase() + label.substring(1);
                itemHolder.title.setText(label);
                break;
        }

    }

    /**
     * position is the 1-based index of the event within its day and decides whether the top border
     * shows. A child already tagged with the event id in the container is updated in place instead
     * of inflating a new one.
     */
    private void addView(ItemViewHolder holder, CalendarEvent c, int position){
        View view = holder.container.findViewWithTag(c.getId());
        boolean alreadyExists = true;
        if (view == null){
            alreadyExists = false;
            LayoutInflater inflater = LayoutInflater.from(mContext);
            view = inflater.inflate(R.layout.do_not_disturb_list_item, null, false);
            view.setTag(c.getId());
        }

        TextView tvTitle = view.findViewById(R.id.title);
        tvTitle.setText(c.getName());

        TextView tvDate = view.findViewById(R.id.date);
        tvDate.setText(String.valueOf(DateUtils.getDayInMonth(c.getStartDate())));

        TextView tvSubTitle = view.findViewById(R.id.subTitle);
        if (c.isAllDay()){
            tvSubTitle.setText(R.string.dnd_cal_all_day);
        }else {
            String period = DateUtils.getEventPeriod(mContext, c.getStartDate(), c.getEndDate());
            tvSubTitle.setText(period);
        }
        tvSubTitle.setTextColor(ContextCompat.getColor(mContext,R.color.sub_text_color));

        TextView tvMonth = view.findViewById(R.id.month);
        tvMonth.setText(DateUtils.getMonthShort(c.getStartDate()));
        View square = view.findViewById(R.id.calendarColor);
        String color = c.getColorCode();

        square.setVisibility(View.VISIBLE);
        // The colour code must be a decimal integer string. Adding 0xFF000000 sets full alpha on
        // an RGB value; for example, "16711680" (0xFF0000) becomes 0xFFFF0000, an opaque red.
        int calColor = Integer.parseInt(color);
        int opaqueColor = 0xFF000000 + calColor;
        square.setBackgroundColor(opaqueColor);
        view.setOnClickListener(clickListener);

        View topBorder = view.findViewById(R.id.topBorder);
        // Only the first event of a day hides its top border, so borders appear only between
        // consecutive events.
        if( position <= 1){
            topBorder.setVisibility(View.GONE);
        }
        if (!alreadyExists) {
            holder.container.addView(view);
        }else {
            String tag =  view.getTag().toString();
        }

    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Returns the field itself, which the next setItems clears and refills.
     */
    public List<CalendarEvent> getEvents() {
        return events;
    }
    /**
     * Indexes the events of all days in list order, not the adapter rows.
     */
    public CalendarEvent getEvent(int position){
        return events.get(position);
    }
}
